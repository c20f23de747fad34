/*
 * Drives a LinWaves surface view the way the platform would. Attributes set a red solid color and
 * an opaque surface, layout gives the view 200 by 100 pixels, and a fake SurfaceHolder hands out
 * canvases whose drawn paths are read through Robolectric's legacy canvas shadow. After
 * surfaceCreated, frames reach the test thread through a blocking queue until the wave is nearly
 * full height, and surfaceDestroyed is called before the checks.
 */
package com.vallelin.xappanimationscommon.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.vallelin.xappanimationscommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinWavesTest {

    @Test
    public void threadsDrawTheVolumeAsAWaveWithTheAttributes() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.primarySolidColor, "#ff0000")
                .addAttribute(R.attr.transparent, "false").build();
        LinWaves waves = new LinWaves(RuntimeEnvironment.getApplication(), attrs);
        ColorDrawable background = new ColorDrawable(0xff000080);
        waves.setBackground(background);
        // Layout from (40, 20) to (240, 120) gives a view 200 pixels wide and 100 high.
        waves.layout(40, 20, 240, 120);
        assertEquals(new Rect(0, 0, 200, 100), background.getBounds()); // the surface's own corner
        waves.setVolume(100);
        final BlockingQueue<Canvas> frames = new LinkedBlockingQueue<>();
        // Frames are drawn off the test thread, so posted canvases go into a thread-safe queue
        // that the test waits on.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                try {
                    Thread.sleep(10); // a frame's wait for the display
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return new Canvas();
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frames.add(canvas);
            }
        };
        waves.surfaceCreated(holder);
        assertEquals(PixelFormat.RGB_565, holder.getRequestedFormat()); // OPAQUE, as stored

        // The worker eases the level up to the volume, so the wave grows to the full height.
        RectF bounds = new RectF();
        ShadowLegacyCanvas frame = null;
        // At most 300 frames are read, stopping once the path reaches 95 of the 100 pixels; each
        // poll waits up to five seconds for a frame.
        for (int i = 0; i < 300 && bounds.height() < 95; i++) {
            frame = (ShadowLegacyCanvas) shadowOf(frames.poll(5, TimeUnit.SECONDS));
            // Only the first path drawn in each frame is measured.
            frame.getDrawnPath(0).computeBounds(bounds, true);
        }
        waves.surfaceDestroyed(holder);

        assertTrue(bounds.height() >= 95);
        // Fully opaque red, from the #ff0000 attribute.
        assertEquals(0xffff0000, frame.getDrawnPathPaint(0).getColor());
        // The wave spans the full 200-pixel width and stays within the surface's height.
        assertEquals(200, bounds.width(), 0);
        assertTrue(bounds.top >= 0 && bounds.bottom <= 100);
    }
}
