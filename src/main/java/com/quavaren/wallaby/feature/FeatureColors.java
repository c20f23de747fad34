package com.quavaren.wallaby.feature;

import android.graphics.Color;

/**
 * A feature's own colours, read from its settings. A colour the settings do not give is UNSET.
 */
public class FeatureColors {

    public static final int UNSET = 0;

    /**
     * The colour, or the default when the colour is unset.
     */
    public static int getColorOrDefault(int color, int defaultColor) {
        return color == UNSET ? defaultColor : color;
    }

    /**
     * Parses a colour such as "#FF0000", "FF0000" or "#80FF0000"; a null or unreadable value gives
     * the default.
     */
    public static int parseColor(String value, int defaultColor) {
        if (value == null || value.isEmpty()) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    private final int _foreground;
    private final int _background;
    private final int _highlight;
    private final int _buttonNormal;
    private final int _buttonDisabled;

    public FeatureColors(int foreground, int background, int highlight, int buttonNormal, int buttonDisabled) {
        _foreground = foreground;
        _background = background;
        _highlight = highlight;
        _buttonNormal = buttonNormal;
        _buttonDisabled = buttonDisabled;
    }

    public int getForeground() {
        return _foreground;
    }

    public int getBackground() {
        return _background;
    }

    public int getHighlight() {
        return _highlight;
    }

    public int getButtonNormal() {
        return _buttonNormal;
    }

    public int getButtonDisabled() {
        return _buttonDisabled;
    }
}
