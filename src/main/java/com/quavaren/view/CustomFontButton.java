/*
 * Replaces the button's typeface with fonts loaded from the app's assets, choosing the asset by
 * the style currently set on the button (regular, bold, italic or bold italic). Every constructor
 * and every setTypeface call runs the initializer, which reads the style back from the current
 * typeface and applies the matching asset font. Subclasses supply the regular font path and may
 * supply styled ones. Fonts are loaded on first need into a static cache.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A Button widget with support for styled fonts (bold, italic, etc.) contained in an APK's
 * assets (rather than system fonts).
 */
public abstract class CustomFontButton extends AppCompatButton {
	
	private static final int REGULAR     = Typeface.NORMAL;
	private static final int BOLD        = Typeface.BOLD;
	private static final int ITALIC      = Typeface.ITALIC;
	private static final int BOLD_ITALIC = Typeface.BOLD_ITALIC;

	/**
	 * Cache slots are 0 regular, 1 bold, 2 italic and 3 bold italic. The array is static, so once
	 * a slot is filled every later instance reuses it without reading the asset again.
	 */
	private static Typeface[] _typefaces = {null, null, null, null};
	
	public CustomFontButton(Context context) {
		super(context);
		initializeCustomFontButton();
	}
	
	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeCustomFontButton();
	}
	
	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeCustomFontButton();
	}

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // By this point super has applied the requested style; the initializer reads it back and
        // swaps in the asset font. The initializer calls super.setTypeface directly, so this
        // override is not entered again.
        initializeCustomFontButton();
    }

	private void initializeCustomFontButton() {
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
					// Without a bold asset, the regular font is cached in this slot and passed
					// with BOLD, so TextView synthesizes the bold.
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
     * Loads the regular font on first use. getFontPathName must name an existing asset, because
     * createFromAsset throws otherwise.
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

    protected abstract String getFontPathName();
}
