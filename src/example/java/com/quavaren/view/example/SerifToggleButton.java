package com.quavaren.view.example;

import android.content.Context;
import android.util.AttributeSet;

import com.quavaren.view.CustomFontToggleButton;

/**
 * Example of CustomFontToggleButton: every style of this view draws with the DejaVu Serif font in
 * assets/fonts; bold and italic are synthesized from it.
 */
public class SerifToggleButton extends CustomFontToggleButton {

    public SerifToggleButton(Context context) {
        super(context);
    }

    public SerifToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPathName() {
        return SerifTextView.FONT;
    }
}
