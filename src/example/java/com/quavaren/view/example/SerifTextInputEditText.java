package com.quavaren.view.example;

import android.content.Context;
import android.util.AttributeSet;

import com.quavaren.view.CustomFontTextInputEditText;

/**
 * Example of CustomFontTextInputEditText: every style of this view draws with the DejaVu Serif font in
 * assets/fonts; bold and italic are synthesized from it.
 */
public class SerifTextInputEditText extends CustomFontTextInputEditText {

    public SerifTextInputEditText(Context context) {
        super(context);
    }

    public SerifTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPathName() {
        return SerifTextView.FONT;
    }
}
