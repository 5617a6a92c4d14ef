/*
 * Decides, after an update check, whether to offer an upgrade or go straight to login. A message
 * with what 10 carries XML whose update tag is parsed into LoginActivity.updateInfo and compared
 * by AppUtil.isNewerVersion. Any other message, a blank payload or a parse failure leaves
 * needUpdate false.
 */
package cn.xiaoneng.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import cn.xiaoneng.R;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;

/**
 * 处理更新回调
 *
 */
class AppUpdateHandler extends Handler {
    final LoginActivity activity;

    AppUpdateHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        boolean needUpdate = false;
        Logger.debug("APP升级", "msg.obj.toString()=" + msg.obj.toString());
        switch (msg.what) {
            case 10:
                try {
                    String updateUrlXml = msg.obj.toString();
                    if (updateUrlXml == null || updateUrlXml.trim().length() == 0) {
                        break;
                    }
                    Logger.debug("APP升级", "updateUrlXml=" + updateUrlXml);
                    activity.updateInfo = XmlUtil.parseXmlByTag("update", updateUrlXml, null);
                    needUpdate = AppUtil.isNewerVersion(activity.updateInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                break;
            default:
                break;
        }

        // When a newer version exists, the loading dialog is dismissed and a two-button dialog is
        // shown that reports to activity.dialogListener. Login is not started here in that case.
        if (needUpdate) {
            String title = activity.getApplicationContext().getResources().getString(R.string.xn_tt_need4update_alert);
            String okString = activity.getApplicationContext().getResources().getString(R.string.ok);
            String cancelString = activity.getApplicationContext().getResources().getString(R.string.cancel);

            AppUtil.dismissLoadingDialog();
            Dialog dialog = NormalDialog.show(activity, R.style.ImageDialog, title, okString, cancelString, activity.dialogListener);
            dialog.show();

        } else {
            // Without an update, login starts at once and GlobalParams is initialised with the
            // logged-in user's siteId.
            activity.startLogin();
            GlobalParams.getInstance().init(activity.getApplicationContext(), GlobalParams.loginUser.siteId, 1);
        }
    }
}
