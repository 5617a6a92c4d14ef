/*
 * On click, leaves the guide screen for the login screen. LoginActivity is started and then the
 * guide activity finishes, so it leaves the back stack.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;

/**
 * 引导页点击事件的 Listener
 */
class GuideLoginListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideLoginListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // 进入登录页面
        activity.startActivity(intent);
        activity.finish();
    }
}
