/*
 * Closes the leave-message screen by finishing its activity when the close button is clicked.
 */
package cn.xiaoneng.activity;

import android.view.View;

/**
 * 留言页面的关闭按钮点击事件 Listener
 */
class LeaveMsgCloseListener implements View.OnClickListener {
    final LeaveMsgActivity activity;

    LeaveMsgCloseListener(LeaveMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
