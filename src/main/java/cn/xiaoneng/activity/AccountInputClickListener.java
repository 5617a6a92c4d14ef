/*
 * A tap on the account input collapses the login screen's account dropdown by passing
 * accountListView to LoginActivity.hideDropdown.
 */
package cn.xiaoneng.activity;

import android.view.View;

class AccountInputClickListener implements View.OnClickListener {
    final LoginActivity activity;

    AccountInputClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideDropdown(activity.accountListView);
    }

}
