/*
 * Scrolls the text horizontally across the view's padded width at a constant rate, using a
 * Scroller with a linear interpolator that is installed as the view's own scroller. A layout with
 * no pass running starts one. scroll() derives the start, distance and duration from the width and
 * the measured text, then posts the view itself as an animation callback. run() reposts each frame
 * until the Scroller finishes, then tells the listener and, if continuous scrolling is on, starts
 * the next pass.
 */
package com.quavaren.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public class ScrollingTextView extends TextView implements Runnable {

    public interface ScrollingTextViewListener {
        void onScrollFinished(ScrollingTextView textView);
    }

    /**
     * Milliseconds per pixel, so a 300-pixel pass lasts 4500 ms; larger values scroll more slowly.
     */
    private static final float DEFAULT_SPEED = 15.0f;

    private ScrollingTextViewListener _listener;

    private Scroller _scroller;
    private float _speed = DEFAULT_SPEED;
    private boolean _continuousScrolling = true;

    public ScrollingTextView(Context context) {
        super(context);
        initializeScrollingTextView(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeScrollingTextView(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeScrollingTextView(context);
    }

    public void setListener(ScrollingTextViewListener listener) {
        _listener = listener;
    }

    public void setContinuousScrolling(boolean continuousScrolling) {
        _continuousScrolling = continuousScrolling;
    }

    public void setSpeed(float speed) {
        _speed = speed;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Starts a pass only when none is running, so a relayout in the middle of a pass does not
        // restart it.
        if (_scroller.isFinished()) {
            scroll();
        }
    }

    @Override
    public void run() {
        // Polled once per animation frame. The text moves through the Scroller, and this method
        // only watches for the end of the pass.
        if (_scroller.isFinished()) {
            if (_listener != null) {
                _listener.onScrollFinished(this);
            }
            if (_continuousScrolling) {
                scroll();
            }
        } else {
            postOnAnimation(this);
        }
    }

    private void scroll() {

        int viewWidth = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int availableWidth = viewWidth - paddingLeft - paddingRight;

        String text = getText().toString();
        TextPaint paint = getPaint();
        int textWidth = (int) paint.measureText(text);

        // Scroll all the way from just out of sight on left to just out of sight on right.
        int x0 = -availableWidth; // just out of sight on left
        int dx = availableWidth + textWidth; // just out of sight on right

        // Constant speed: _speed is milliseconds per pixel.
        int duration = (int) (dx * _speed);

        // Scroll
        _scroller.startScroll(x0, 0, dx, 0, duration);

        // Update
        postOnAnimation(this);
    }

    private void initializeScrollingTextView(Context context) {
        _scroller = new Scroller(context, new LinearInterpolator());
        setScroller(_scroller);
    }
}
