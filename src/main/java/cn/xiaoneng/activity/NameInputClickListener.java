/*
 * A tap on the name input collapses the login history dropdown via LoginActivity.hideDropdown,
 * leaving the input in front.
 */
package cn.xiaoneng.activity;

import android.view.View;

/**
 * <p>Description: 用户名输入框点击时收起历史列表</p>
 *
 */
class NameInputClickListener implements View.OnClickListener {
    final LoginActivity activity;

    NameInputClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideDropdown(activity.historyListView);
    }
}
