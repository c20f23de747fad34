package com.quavaren.view.example;

import android.content.Context;
import android.util.AttributeSet;

import com.quavaren.view.CustomFontEditText;

/**
 * Example of CustomFontEditText: every style of this view draws with the DejaVu Serif font in
 * assets/fonts; bold and italic are synthesized from it.
 */
public class SerifEditText extends CustomFontEditText {

    public SerifEditText(Context context) {
        super(context);
    }

    public SerifEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPathName() {
        return SerifTextView.FONT;
    }
}
