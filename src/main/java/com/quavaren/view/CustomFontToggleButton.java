/*
 * Applies fonts from the app's assets to a framework ToggleButton, with the asset chosen by the
 * style of the current typeface. Construction and each setTypeface call run the initializer, which
 * reads the style back and applies the asset font for it through super. A subclass must give the
 * regular font path, and may give bold, italic and bold italic paths that otherwise fall back to
 * the regular font. Loaded fonts are held in a static cache.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * A ToggleButton widget with support for styled fonts (bold, italic, etc.) contained in an APK's
 * assets (rather than system fonts).
 */
public abstract class CustomFontToggleButton extends ToggleButton {
	
	private static final int REGULAR     = Typeface.NORMAL;
	private static final int BOLD        = Typeface.BOLD;
	private static final int ITALIC      = Typeface.ITALIC;
	private static final int BOLD_ITALIC = Typeface.BOLD_ITALIC;

	/**
	 * Slots hold regular, bold, italic and bold italic fonts. Static, so a font loaded once serves
	 * all later instances of this class.
	 */
	private static Typeface[] _typefaces = {null, null, null, null};
	
	public CustomFontToggleButton(Context context) {
		super(context);
		initializeCustomFontToggleButton();
	}
	
	public CustomFontToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeCustomFontToggleButton();
	}
	
	public CustomFontToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeCustomFontToggleButton();
	}

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // After super sets the caller's style, the initializer reads that style and substitutes
        // the asset font. Its own calls go to super.setTypeface, so this override does not loop.
        initializeCustomFontToggleButton();
    }

	private void initializeCustomFontToggleButton() {
		// Don't need to use a custom typeface if we're only in the layout editor:
		if (isInEditMode()) {
			return;
		}

        final Typeface typeface = getTypeface();
        final int style = (typeface == null) ? Typeface.NORMAL : typeface.getStyle();

		// Set the typeface for the appropriate style:
		switch (style) {
            case BOLD:
                if (_typefaces[1] == null) {
                    final String fontPathName = getBoldFontPathName();
                    // If the bold path is null, the regular font is cached as bold, and the BOLD
                    // flag lets TextView synthesize the weight.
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
     * The regular font is created from its asset the first time it is needed. A path that names no
     * asset makes createFromAsset throw.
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
     * Asset path of the regular font, used for regular text and for any style whose getter returns
     * null.
     */
    protected abstract String getFontPathName();
}
