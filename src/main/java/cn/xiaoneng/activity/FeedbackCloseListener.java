/*
 * Closes the feedback screen by finishing its activity when the exit button is clicked.
 */
package cn.xiaoneng.activity;

import android.view.View;

/**
 * 问题反馈页面退出按钮点击事件 Listener
 */
class FeedbackCloseListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackCloseListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
