/*
 * Gives an AppCompatEditText fonts loaded from the app's assets, with the asset chosen by the text
 * style in effect. The constructors and each setTypeface call run the initializer, which takes the
 * style from the current typeface and replaces the typeface with the matching asset font. Only the
 * regular path is required from subclasses. Each styled path is optional and falls back to the
 * regular font, and every loaded font is kept in a static cache.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText widget with support for styled fonts (bold, italic, etc.) contained in an APK's
 * assets (rather than system fonts).
 */
public abstract class CustomFontEditText extends AppCompatEditText {

    private static final int REGULAR     = Typeface.NORMAL;
    private static final int BOLD        = Typeface.BOLD;
    private static final int ITALIC      = Typeface.ITALIC;
    private static final int BOLD_ITALIC = Typeface.BOLD_ITALIC;

    /**
     * Index 0 holds regular, 1 bold, 2 italic and 3 bold italic. The array is static, so a slot
     * loaded by one instance is reused by every later one.
     */
    private static Typeface[] _typefaces = {null, null, null, null};

    public CustomFontEditText(Context context) {
        super(context);
        initializeCustomFontEditText();
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeCustomFontEditText();
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeCustomFontEditText();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // The style chosen by the caller is already applied when the initializer reads it back.
        // The initializer goes straight to super.setTypeface, so this override does not recurse.
        initializeCustomFontEditText();
    }

    private void initializeCustomFontEditText() {
        // Don't need to use a custom typeface if we're only in the layout editor:
        if (isInEditMode()) {
            return;
        }

        final Typeface typeface = getTypeface();
        // A null typeface is treated as regular.
        final int style = (typeface == null) ? Typeface.NORMAL : typeface.getStyle();

        // Set the typeface for the appropriate style:
        switch (style) {
            case BOLD:
                if (_typefaces[1] == null) {
                    final String fontPathName = getBoldFontPathName();
                    // A null bold path stores the regular font here; passing BOLD then makes
                    // TextView fake the bold weight.
                    _typefaces[1] = (fontPathName != null) ?
                            Typeface.createFromAsset(getContext().getAssets(), fontPathName) :
                            getNormalTypeface();
                }
                super.setTypeface(_typefaces[1], BOLD);
                break;
            case ITALIC:
                if (_typefaces[2] == null) {
                    final String fontPathName = getItalicFontPathName();
                    _typefaces[2] = (fontPathName != null) ?
                            Typeface.createFromAsset(getContext().getAssets(), fontPathName) :
                            getNormalTypeface();
                }
                super.setTypeface(_typefaces[2], ITALIC);
                break;
            case BOLD_ITALIC:
                if (_typefaces[3] == null) {
                    final String fontPathName = getBoldItalicFontPathName();
                    _typefaces[3] = (fontPathName != null) ?
                            Typeface.createFromAsset(getContext().getAssets(), fontPathName) :
                            getNormalTypeface();
                }
                super.setTypeface(_typefaces[3], BOLD_ITALIC);
                break;
            case REGULAR:
            default:
                super.setTypeface(getNormalTypeface(), style);
                break;
        }
    }

    /**
     * Creates the regular font once and keeps it in slot 0. If getFontPathName names no existing
     * asset, createFromAsset throws.
     */
    private Typeface getNormalTypeface() {
        if (_typefaces[0] == null) {
            _typefaces[0] = Typeface.createFromAsset(getContext().getAssets(), getFontPathName());
        }
        return _typefaces[0];
    }

    protected String getBoldFontPathName() {
        return null;
    }

    protected String getItalicFontPathName() {
        return null;
    }

    protected String getBoldItalicFontPathName() {
        return null;
    }

    /**
     * Asset path of the regular font, also used for any style whose path getter returns null.
     */
    protected abstract String getFontPathName();
}
