/*
 * Tints a SwitchCompat's track and thumb from three colors. setColors wraps each drawable with
 * DrawableCompat, gives it a ColorStateList and sets the wrapped drawable back on the switch. Both
 * state lists are ordered disabled, checked, then a catch-all default. The alpha helpers scale the
 * alpha channel of the given colors to produce the muted states.
 */
package com.quavaren.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quavaren.wallaby.feature.FeatureColors;

public class ColorableSwitch extends SwitchCompat {

    /**
     * Fractions applied to the color's own alpha: the track uses 30% of it when enabled and 10%
     * when disabled.
     */
    private static final float TRACK_NORMAL_ALPHA = 0.3f;
    private static final float TRACK_DISABLED_ALPHA = 0.1f;

    /**
     * Scratch holder for theme lookups, reused by every getDisabledColor call instead of
     * allocating one each time.
     */
    private static final TypedValue TYPED_VALUE = new TypedValue();

    public ColorableSwitch(Context context) {
        super(context);
    }

    public ColorableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorableSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps the foreground color to the track, the normal button color to the unchecked thumb, and
     * the highlight color to both parts when checked.
     */
    public void setColors(FeatureColors colors) {
        setColors(colors.getForeground(), colors.getButtonNormal(), colors.getHighlight());
    }

    public void setColors(@ColorInt int foregroundColor, @ColorInt int normalColor, @ColorInt int highlightColor) {

        // The wrapped drawable may be a different object from the original, so it is set back on
        // the switch for the tint to take effect.
        Drawable drawable = DrawableCompat.wrap(getTrackDrawable());
        DrawableCompat.setTintList(drawable, createSwitchTrackColorStateList(foregroundColor, highlightColor));
        setTrackDrawable(drawable);

        drawable = DrawableCompat.wrap(getThumbDrawable());
        DrawableCompat.setTintList(drawable, createSwitchThumbColorStateList(getContext(), normalColor, highlightColor));
        // MULTIPLY combines the tint with the thumb's own pixels rather than replacing them.
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
        setThumbDrawable(drawable);
    }

    @ColorInt
    private static int getDisabledColor(Context context, @ColorInt int color) {

        float disabledAlpha;

        // The theme's disabledAlpha is read as a float fraction that then scales the normal
        // color's alpha.
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, TYPED_VALUE, true);
        disabledAlpha = TYPED_VALUE.getFloat();

        return applyAlphaToColor(color, disabledAlpha);
    }

    @ColorInt
    private static int applyAlphaToColor(@ColorInt int color, float alpha) {

        // Keeps the RGB bits and scales the existing alpha instead of replacing it. For example,
        // 0xFF3366CC at 0.3 gives round(255 × 0.3) = 77 = 0x4D, so the result is 0x4D3366CC.
        int alphaChannel = Color.alpha(color);

        return ((Math.round(alphaChannel * alpha) << 24) | (0x00FFFFFF & color));
    }

    private static ColorStateList createSwitchThumbColorStateList(Context context, @ColorInt int normalColor,
                                                                  @ColorInt int highlightColor) {

        // ColorStateList uses the first entry whose states all match. Disabled must therefore come
        // first, so a disabled checked switch still gets the disabled color, and the empty state
        // set comes last as the fallback.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        // Disabled state
        states[i] = new int[] {-android.R.attr.state_enabled};
        colors[i] = getDisabledColor(context, normalColor);
        i++;

        // Checked state
        states[i] = new int[] {android.R.attr.state_checked};
        colors[i] = highlightColor;
        i++;

        // Default enabled state
        states[i] = new int[0];
        colors[i] = normalColor;

        return new ColorStateList(states, colors);
    }

    private static ColorStateList createSwitchTrackColorStateList(@ColorInt int foregroundColor,
                                                                  @ColorInt int highlightColor) {

        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        // Disabled state
        states[i] = new int[] { -android.R.attr.state_enabled };
        colors[i] = applyAlphaToColor(foregroundColor, TRACK_DISABLED_ALPHA);
        i++;

        // Checked state
        states[i] = new int[] {android.R.attr.state_checked};
        colors[i] = applyAlphaToColor(highlightColor, TRACK_NORMAL_ALPHA);
        i++;

        // Default enabled state
        states[i] = new int[0];
        colors[i] = applyAlphaToColor(foregroundColor, TRACK_NORMAL_ALPHA);

        return new ColorStateList(states, colors);
    }
}
