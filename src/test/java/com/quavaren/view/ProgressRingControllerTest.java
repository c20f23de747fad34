/*
 * Checks that the controller keeps the label in step with the bar's progress and that clicks on
 * the container reach its listener with the controller itself. The last constructor flag chooses
 * between a percentage of max and the raw value.
 */
package com.quavaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressRingControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ProgressBar bar(int progress) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Max 60 keeps the numbers easy to trace: progress 30 is 50%.
        bar.setMax(60);
        bar.setProgress(progress);
        return bar;
    }

    @Test
    public void labelShowsTheBarsProgressAsAPercentageOfMax() {
        TextView label = new TextView(context);
        ProgressRingController ring = new ProgressRingController(new FrameLayout(context), bar(30), label, true);
        // The label is filled from the bar's starting progress as soon as the controller is
        // constructed.
        assertEquals("50%", label.getText().toString());
        ring.setProgress(40);
        // 40 of 60 is 66.67%, shown as "67%", so the percentage is rounded to the nearest whole
        // number, not cut off.
        assertEquals("67%", label.getText().toString());
    }

    @Test
    public void labelShowsTheCountAndContainerClicksReachTheListener() {
        FrameLayout container = new FrameLayout(context);
        TextView label = new TextView(context);
        // With false, the label shows the raw progress, "40" rather than a percentage.
        ProgressRingController ring = new ProgressRingController(container, bar(30), label, false);
        ring.setProgress(40);
        assertEquals("40", label.getText().toString());

        // A one-element array lets the anonymous listener record the controller it receives.
        final ProgressRingController[] clicked = new ProgressRingController[1];
        ring.setOnClickListener(new ProgressRingController.OnClickListener() {
            @Override
            public void onClick(ProgressRingController controller) {
                clicked[0] = controller;
            }
        });
        container.performClick();
        // assertSame requires the very same controller instance, not just an equal one.
        assertSame(ring, clicked[0]);
    }
}
