package com.quavaren.view.example;

import android.content.Context;
import android.util.AttributeSet;

import com.quavaren.view.CustomFontTextView;

/**
 * Example of CustomFontTextView: every style of this view draws with the DejaVu Serif font in
 * assets/fonts; bold and italic are synthesized from it.
 */
public class SerifTextView extends CustomFontTextView {

    /** The font file under assets/, shared by the five examples. */
    static final String FONT = "fonts/DejaVuSerif.ttf";

    public SerifTextView(Context context) {
        super(context);
    }

    public SerifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getFontPathName() {
        return FONT;
    }
}
