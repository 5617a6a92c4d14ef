/*
 * Watches the account field. beforeTextChanged records the field's length on the owner.
 * onTextChanged clears the name and password fields whenever the new text is shorter, as after a
 * deletion.
 */
package cn.xiaoneng.activity;

import android.text.Editable;
import android.text.TextWatcher;

class LoginInputWatcher implements TextWatcher {
	final LoginActivity owner;

	LoginInputWatcher(final LoginActivity o) { 
		this.owner = o; 
	}

	private CharSequence temp;
	private int          selectionStart;
	private int          selectionEnd;

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = owner.accountInput.getSelectionStart();
		selectionEnd   = owner.accountInput.getSelectionEnd();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		temp = s;
		owner.accountLengthBefore = s.length();
	}

	/** 账号被删减时清空用户名和密码 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Replacing "abc" with "xy" also counts, because 2 is less than 3.
		if (s.length() < owner.accountLengthBefore) {
			owner.nameInput.setText("");
			owner.passwordInput.setText("");
		}
	}
}
