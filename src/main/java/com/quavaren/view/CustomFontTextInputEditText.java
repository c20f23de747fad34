/*
 * Loads a TextInputEditText's fonts from the app's assets, with one asset per text style.
 * Construction and every setTypeface call run the initializer, which reads the style from the
 * typeface currently set and applies the matching asset font through super. Subclasses return the
 * regular font path and may override the bold, italic and bold italic getters. Loaded fonts live
 * in a static cache, so each asset is read only on its first use.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * An EditText widget with support for styled fonts (bold, italic, etc.) contained in an APK's
 * assets (rather than system fonts).
 */
public abstract class CustomFontTextInputEditText extends TextInputEditText {

    private static final int REGULAR     = Typeface.NORMAL;
    private static final int BOLD        = Typeface.BOLD;
    private static final int ITALIC      = Typeface.ITALIC;
    private static final int BOLD_ITALIC = Typeface.BOLD_ITALIC;

    /**
     * Slots are regular, bold, italic and bold italic in that order. Being static, the cache is
     * filled once and then shared by every instance of this class.
     */
    private static Typeface[] _typefaces = {null, null, null, null};

    public CustomFontTextInputEditText(Context context) {
        super(context);
        initializeCustomFontTextInputEditText();
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeCustomFontTextInputEditText();
    }

    public CustomFontTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeCustomFontTextInputEditText();
    }

    /**
     * Reapplies the asset font after super, so styles set from code or textStyle keep it.
     * initializeCustomFontTextInputEditText calls super.setTypeface directly, so this override is
     * not re-entered.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        initializeCustomFontTextInputEditText();
    }

    private void initializeCustomFontTextInputEditText() {
        // Don't need to use a custom typeface if we're only in the layout editor:
        if (isInEditMode()) {
            return;
        }

        final Typeface typeface = getTypeface();
        // With no typeface set, the style is taken as regular.
        final int style = (typeface == null) ? Typeface.NORMAL : typeface.getStyle();

        // Set the typeface for the appropriate style:
        switch (style) {
            case BOLD:
                if (_typefaces[1] == null) {
                    final String fontPathName = getBoldFontPathName();
                    // When no bold asset is named, the regular font fills this slot, and the BOLD
                    // style passed next makes TextView synthesize bold from it.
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
                // Regular style, and any style value not listed above, gets the regular asset font
                // with the style passed through unchanged.
                super.setTypeface(getNormalTypeface(), style);
                break;
        }
    }

    /**
     * Reads the regular font asset only the first time and caches it in slot 0. A wrong path makes
     * createFromAsset throw.
     */
    private Typeface getNormalTypeface() {
        if (_typefaces[0] == null) {
            _typefaces[0] = Typeface.createFromAsset(getContext().getAssets(), getFontPathName());
        }
        return _typefaces[0];
    }

    /**
     * Returning null here makes bold text reuse the regular asset font.
     */
    protected String getBoldFontPathName() {
        return null;
    }

    protected String getItalicFontPathName() {
        return null;
    }

    protected String getBoldItalicFontPathName() {
        return null;
    }

    protected abstract String getFontPathName();
}
