/*
 * Click handler that asks the MoreActivity it holds to show its logout confirmation dialog. No
 * logout happens here directly.
 */
package cn.xiaoneng.activity;

import android.view.View;

class MoreActionClickListener implements View.OnClickListener {
    final MoreActivity activity;

    MoreActionClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    /**
     * 注销点击事件
     */
    @Override
    public void onClick(View v) {
        activity.showLogoutDialog();
    }

}
