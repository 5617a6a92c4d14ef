/*
 * Closes the consultation summary screen by finishing its activity when the back button is
 * clicked.
 */
package cn.xiaoneng.activity;

import android.view.View;

/**
 * 会话汇总页面点击返回按钮的 Listener
 */
class ConsultationSumBackListener implements View.OnClickListener {
    final ConsultationSumActivity activity;

    ConsultationSumBackListener(ConsultationSumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
