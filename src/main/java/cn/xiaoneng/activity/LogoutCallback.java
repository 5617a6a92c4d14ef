/*
 * Answers a two-button dialog shown over TabHostActivity. Cancelling retries login, and confirming
 * leaves for the login screen.
 */
package cn.xiaoneng.activity;

import android.content.Intent;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.handler.T2DMessageHandler;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.leavemsg.NotificationHelper;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;

class LogoutCallback implements DialogCallback {

    /**
     * 点击取消按钮调用
     */
    @Override
    public void onCancel(String input) {
        // Retry path: a loading dialog is shown, T2DMessageHandler state is reset, and then a new
        // login is requested from the T2D connection manager.
        AppUtil.showLoadingDialog(TabHostActivity.instance, "正在登录...");
        T2DMessageHandler.reset();
        T2DConnectionManager.getInstance().requestLogin();
    }

    /**
     * 点击确定按钮调用
     */
    @Override
    public void onConfirm(String input) {
        // Leaving path: the service stops, LoginActivity starts, cached contacts and the
        // notification are cleared, and the static TabHostActivity and ConsultationActivity
        // instances are both finished.
        AppUtil.stopMyService(XNApplication.instance);

        Intent intent = new Intent(TabHostActivity.instance, LoginActivity.class);
        TabHostActivity.instance.startActivity(intent);
        GlobalParams.contactSet.clear();
        NotificationHelper.getInstance(XNApplication.instance).cancelNotification();
        TabHostActivity.instance.finish();
        ConsultationActivity.instance.finish();
    }

}
