package cn.xiaoneng.activity;

import android.view.View;

class AccountListToggleClickListener implements View.OnClickListener {
    final LoginActivity activity;

    AccountListToggleClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideDropdown(activity.accountListView);
    }

}
