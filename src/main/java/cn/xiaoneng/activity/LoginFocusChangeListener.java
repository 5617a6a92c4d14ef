/*
 * On any focus change, gained or lost, hides both the account and history dropdowns of
 * LoginActivity.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LoginFocusChangeListener implements View.OnFocusChangeListener {
	final LoginActivity owner;

	LoginFocusChangeListener(final LoginActivity owner) {
		this.owner         = owner;
	}
    
	@Override 
	public void onFocusChange(View view, boolean hasFocus) {
		owner.hideDropdown(owner.accountListView);
		owner.hideDropdown(owner.historyListView);
	}
}
