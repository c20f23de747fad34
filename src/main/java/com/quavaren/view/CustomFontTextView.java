/*
 * Gives an AppCompatTextView fonts loaded from the app's assets instead of system fonts, choosing
 * one asset per text style. Each constructor and every setTypeface call end in the initializer,
 * which reads the style off the current typeface and applies the matching asset font. Subclasses
 * provide the regular path and may provide styled paths. A static cache keeps each loaded font for
 * reuse.
 */
package com.quavaren.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView widget with support for styled fonts (bold, italic, etc.) contained in an APK's
 * assets (rather than system fonts).
 */
public abstract class CustomFontTextView extends AppCompatTextView {
	
	private static final int REGULAR     = Typeface.NORMAL;
	private static final int BOLD        = Typeface.BOLD;
	private static final int ITALIC      = Typeface.ITALIC;
	private static final int BOLD_ITALIC = Typeface.BOLD_ITALIC;

	/**
	 * Order is regular, bold, italic, bold italic. The array is static, so every instance shares
	 * the fonts once they are loaded.
	 */
	private static Typeface[] _typefaces = {null, null, null, null};
	
	public CustomFontTextView(Context context) {
		super(context);
		initializeCustomFontTextView();
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeCustomFontTextView();
	}
	
	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeCustomFontTextView();
	}

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        // Super records the requested style, which the initializer reads back before replacing the
        // typeface. It calls super.setTypeface, so this method is not re-entered.
        initializeCustomFontTextView();
    }

	private void initializeCustomFontTextView() {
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
                    // Falls back to the regular font when no italic asset is named; passing ITALIC
                    // afterwards makes TextView skew it.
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
     * Slot 0 is loaded from getFontPathName on first demand. A missing asset makes createFromAsset
     * throw.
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
     * Path of the regular font asset, used directly for regular text and as the fallback for
     * unnamed styles.
     */
    protected abstract String getFontPathName();
}
