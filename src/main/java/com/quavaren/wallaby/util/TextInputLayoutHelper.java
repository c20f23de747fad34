package com.quavaren.wallaby.util;

import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * Finds the TextInputLayout that shows an EditText's hint and error.
 */
public class TextInputLayoutHelper {

    private TextInputLayoutHelper() {
    }

    /**
     * The nearest TextInputLayout above the EditText (it wraps its EditText in a frame of its
     * own), or null when there is none.
     */
    @Nullable
    public static TextInputLayout getTextInputLayout(EditText editText) {
        ViewParent parent = editText.getParent();
        while (parent != null && !(parent instanceof TextInputLayout)) {
            parent = parent.getParent();
        }
        return (TextInputLayout) parent;
    }
}
