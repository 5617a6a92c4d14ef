/*
 * Closes the function screen by finishing its activity when the close button is clicked.
 */
package cn.xiaoneng.activity;

import android.view.View;

/**
 * 功能页的关闭按钮点击事件 Listener
 */
class FunctionCloseListener implements View.OnClickListener {
    final FunctionActivity activity;

    FunctionCloseListener(FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.finish();
    }
}
