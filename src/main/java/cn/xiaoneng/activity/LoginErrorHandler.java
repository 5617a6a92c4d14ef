/*
 * Reports a login failure after app resources are closed. On message what 99 it brings
 * TabHostActivity forward from the application context and shows an error dialog whose text comes
 * from the code in msg.obj. Other messages are ignored.
 */
package cn.xiaoneng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.R;
import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.util2.ErrorMessages;

class LoginErrorHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 99:
                AppUtil.closeAppResources();

                Intent intent = new Intent(XNApplication.instance, TabHostActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
                // context, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                XNApplication.instance.startActivity(intent);

                String errorCode = (String) msg.obj;
                // Only error code "10005" gets a second "重试" button, and other codes show just
                // "确定". Both dialogs report to TabHostActivity.loginErrorCallback.
                if ("10005".equals(errorCode)) {
                    Dialog dialog = NormalDialog.show(TabHostActivity.instance, R.style.ImageDialog, ErrorMessages.getInstance().getMessage(errorCode), "确定", "重试", TabHostActivity.loginErrorCallback);
                    dialog.show();
                } else {
                    Dialog dialog = NormalDialog.show(TabHostActivity.instance, R.style.ImageDialog, ErrorMessages.getInstance().getMessage(errorCode), "确定", null, TabHostActivity.loginErrorCallback);
                    dialog.show();
                }
                break;
        }
    }

}
