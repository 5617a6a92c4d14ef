/*
 * Watches the login name input and clears the password input whenever the name gets shorter.
 * beforeTextChanged stores the old length on LoginActivity, and onTextChanged compares it with the
 * new text.
 */
package cn.xiaoneng.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * <p>Description: 用于用户名编辑框监听</p>
 *
 */
class NameInputWatcher implements TextWatcher {
    final LoginActivity activity;

    private CharSequence mText;
    private int editStart;
    private int editEnd;

    NameInputWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editStart = activity.nameInput.getSelectionStart();
        editEnd = activity.nameInput.getSelectionEnd();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mText = s;
        activity.nameLengthBefore = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: 5 characters before and 4 after a delete clear the password; typing, or
        // replacing text of equal length, keeps it.
        if (s.length() < activity.nameLengthBefore) {
            activity.passwordInput.setText("");
        }
    }

}
