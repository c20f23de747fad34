/*
 * Checks getDuration before and after a video is loaded. Before loading, the callback gets -1.
 * After loading, the seconds that the player page's JavaScript returns become milliseconds.
 */
package com.quavaren.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YTPlayerViewTest {

    @Test
    public void theDurationIsReadInMillisecondsAndIsUnknownBeforeAVideoLoads() {
        YTPlayerView player = new YTPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        final List<Integer> durations = new ArrayList<>();
        ValueCallback<Integer> callback = new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer duration) {
                durations.add(duration);
            }
        };
        // playVideo with nothing loaded must not make the following getDuration report a real
        // length.
        player.playVideo();
        player.getDuration(callback);

        player.loadVideoWithId("M7lc1UVf-VE");
        player.getDuration(callback);
        // The WebView is the player's first child. Feeding "212.5" to its last evaluated
        // JavaScript callback acts as the page's answer: 212.5 s becomes 212500 ms, the second
        // entry.
        shadowOf((WebView) player.getChildAt(0)).getLastEvaluatedJavascriptCallback().onReceiveValue("212.5");

        // The first entry, -1, arrived without any JavaScript answer, so the call made before
        // loading was answered at once.
        assertEquals("[-1, 212500]", durations.toString());
    }
}
