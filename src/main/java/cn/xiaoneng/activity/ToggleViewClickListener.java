package cn.xiaoneng.activity;

import android.view.View;

/**
 * <p>Description: 用于历史消息按钮监听</p>
 *
 */
class ToggleViewClickListener implements View.OnClickListener {
    final LoginActivity activity;

    ToggleViewClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideDropdown(activity.historyListView);
    }
}
