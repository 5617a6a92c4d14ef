/*
 * When confirmed, this ends the app: it finishes the login screen and this activity, releases the
 * activity's resources and exits the process. Cancel does nothing.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.uiview.DialogCallback;

/**
 * 确定回调接口
 **/
class ExitAppCallback implements DialogCallback {
    final ConsultationActivity activity;

    ExitAppCallback(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String extra) {
        LoginActivity.instance.finish();
        activity.finish();
        activity.release();
        System.exit(0);
        /**
         * 直接结束该应用程序包括该应用程序所拥有的全部资源
         */
    }

    @Override
    public void onCancel(String extra) {
    }
}
