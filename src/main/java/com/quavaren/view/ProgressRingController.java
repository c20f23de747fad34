/*
 * Binds a ProgressBar and a TextView inside a container so that changing progress or max also
 * refreshes the label. The label shows either a rounded percentage of max or the raw count. The
 * controller registers itself as the container's click listener and forwards clicks to its own
 * listener, passing itself. It also carries an optional tag.
 */
package com.quavaren.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A class for controlling a progress ring view: a progress bar together with a text label
 * showing the progress.
 */
public class ProgressRingController implements View.OnClickListener {

    /**
     * Captured once when the class loads, so later locale changes do not affect the percentage
     * format.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    public interface OnClickListener {
        void onClick(ProgressRingController controller);
    }

    private final View _container;
    private final ProgressBar _progressBar;
    private final TextView _label;
    private final boolean _showPercentage;

    private Object _tag;
    private OnClickListener _onClickListener;

    public ProgressRingController(View container, @IdRes int progressBarId, @IdRes int labelId,
                                  boolean showPercentage) {
        // Both ids are looked up inside the container, and the casts assume they name a
        // ProgressBar and a TextView.
        this(container, (ProgressBar) container.findViewById(progressBarId),
                (TextView) container.findViewById(labelId), showPercentage);
    }

    public ProgressRingController(View container, ProgressBar progressBar, TextView label,
                                  boolean showPercentage) {
        _container = container;
        _container.setOnClickListener(this);
        _progressBar = progressBar;
        _label = label;
        _showPercentage = showPercentage;
        // -1 tells updateLabel to read the bar's current progress, so the label is correct from
        // construction.
        updateLabel(-1);
    }

    public void setTag(Object tag) {
        _tag = tag;
    }

    public Object getTag() {
        return _tag;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        _onClickListener = onClickListener;
    }

    public void setTextColor(@ColorInt int color) {
        _label.setTextColor(color);
    }

    public void setProgressColors(@ColorInt int foreground,  @ColorInt int background) {

        final Drawable progressDrawable = _progressBar.getProgressDrawable();

        // A layered drawable gets its background and progress layers tinted separately, each only
        // if that layer exists. Any other drawable is tinted as a whole with the foreground color.
        if (progressDrawable instanceof LayerDrawable) {

            final LayerDrawable progressLayers = (LayerDrawable) progressDrawable;

            Drawable drawable;

            drawable = progressLayers.findDrawableByLayerId(android.R.id.background);
            if (drawable != null) {
                drawable.setColorFilter(background, PorterDuff.Mode.MULTIPLY);
            }

            drawable = progressLayers.findDrawableByLayerId(android.R.id.progress);
            if (drawable != null) {
                drawable.setColorFilter(foreground, PorterDuff.Mode.MULTIPLY);
            }

        } else {
            progressDrawable.setColorFilter(foreground, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setMax(int max) {
        _progressBar.setMax(max);
        if (_showPercentage) {
            // The percentage depends on the maximum.
            updateLabel(-1);
        }
    }

    public int getMax() {
        return _progressBar.getMax();
    }

    public void setProgress(int progress) {
        _progressBar.setProgress(progress);
        updateLabel(progress);
    }

    public int getProgress() {
        return _progressBar.getProgress();
    }

    public void show() {
        _container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the container's layout space, so surrounding views do not shift.
        _container.setVisibility(View.INVISIBLE);
    }

    public boolean isShown() {
        return (_container.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (_onClickListener != null) {
            _onClickListener.onClick(this);
        }
    }

    private void updateLabel(int progress) {
        // A negative argument means "read the stored value". ProgressBar clamps setProgress to
        // 0..max, but a non-negative argument is shown as given, so 150 with a max of 100 reads
        // 150%.
        if (progress < 0) {
            progress = _progressBar.getProgress();
        }

        if (_showPercentage) {
            // Formatted with no decimals: 37 of 120 gives 30.83, shown as 31%. A max of 0 gives
            // NaN or Infinity from float division.
            final float value = (((float) progress) / ((float) _progressBar.getMax())) * 100f;
            _label.setText(String.format(DEFAULT_LOCALE, "%1.0f%%", value));
        } else {
            _label.setText(String.valueOf(progress));
        }
    }
}
