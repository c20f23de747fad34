package com.quavaren.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTextViewTest {

    @Test
    public void aPassLastsItsDistanceTimesTheSpeedThenTheListenerHearsAndTheNextStarts() {
        ScrollingTextView view = new ScrollingTextView(RuntimeEnvironment.getApplication());
        view.setText("News at ten");
        view.setPadding(10, 0, 10, 0);
        view.setSpeed(2);
        final List<ScrollingTextView> finished = new ArrayList<>();
        view.setListener(new ScrollingTextView.ScrollingTextViewListener() {
            @Override
            public void onScrollFinished(ScrollingTextView textView) {
                finished.add(textView);
            }
        });
        view.layout(0, 0, 100, 20);

        // From out of sight on the left (-80) to out of sight on the right: 80 px plus the text.
        int textWidth = (int) view.getPaint().measureText("News at ten");
        long duration = (80 + textWidth) * 2;
        frameAfter(view, duration - 1);
        assertEquals(0, finished.size());
        frameAfter(view, 1);
        assertEquals(1, finished.size());

        // Continuous by default: the next pass starts out of sight on the left again.
        view.computeScroll();
        assertEquals(-80, view.getScrollX());
    }

    /**
     * Moves the clock, draws a frame (computeScroll moves the text) and runs the check the view
     * posts (run() directly, as a view outside a window keeps its posts until attached).
     */
    private static void frameAfter(ScrollingTextView view, long millis) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
        view.computeScroll();
        view.run();
    }
}
