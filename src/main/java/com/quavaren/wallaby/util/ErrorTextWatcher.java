/*
 * Clears an error shown on a TextInputLayout once the user has typed acceptable text; it never
 * sets an error, it only removes one that is already enabled.
 */
package com.quavaren.wallaby.util;

import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

public class ErrorTextWatcher implements TextWatcher {

    private final TextInputLayout _textInputLayout;
    private final boolean _checkEmailAddress;

    public static void watch(@NonNull EditText editText, boolean checkEmailAddress) {
        editText.addTextChangedListener(new ErrorTextWatcher(editText, checkEmailAddress));
    }

    public ErrorTextWatcher(@NonNull EditText editText, boolean checkEmailAddress) {
        // The layout is looked up once at construction, and when it is null every text change is
        // ignored.
        _textInputLayout = TextInputLayoutHelper.getTextInputLayout(editText);
        _checkEmailAddress = checkEmailAddress;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (_textInputLayout != null && _textInputLayout.isErrorEnabled() && s.length() > 0 &&
                (!_checkEmailAddress || Patterns.EMAIL_ADDRESS.matcher(s).matches())) {
            _textInputLayout.setError(null);
            _textInputLayout.setErrorEnabled(false);
        }
    }
}
