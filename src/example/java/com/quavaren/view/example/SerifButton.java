package com.quavaren.view.example;

import android.content.Context;
import android.util.AttributeSet;

import com.quavaren.view.CustomFontButton;

/**
 * Example of CustomFontButton: every style of this view draws with the DejaVu Serif font in
 * assets/fonts; bold and italic are synthesized from it.
 */
public class SerifButton extends CustomFontButton {

    public SerifButton(Context context) {
        super(context);
    }

    public SerifButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPathName() {
        return SerifTextView.FONT;
    }
}
