/*
 * Watches LoginActivity's password field. Before each edit it keeps a reference to the old text,
 * and after each edit it stores the selection start and end.
 */
package cn.xiaoneng.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordInputWatcher implements TextWatcher {
    final LoginActivity activity;

    private CharSequence mText;
    private int editStart;
    private int editEnd;

    PasswordInputWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Selection is read after the change, so editStart and editEnd give the caret position
        // that follows the edit.
        editStart = activity.passwordInput.getSelectionStart();
        editEnd = activity.passwordInput.getSelectionEnd();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mText = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.passwordInput.getSelectionStart();
    }
}
