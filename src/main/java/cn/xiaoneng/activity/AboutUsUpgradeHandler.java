package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.R;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;

/**
 * 关于我们处理升级接口返回信息的 Handler
 */
class AboutUsUpgradeHandler extends Handler {
    final AboutUsActivity activity;

    AboutUsUpgradeHandler(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must be non-null, since it is logged before any check.
        super.handleMessage(msg);
        // 数据返回观察
        Logger.debug("APP升级", "msg.obj.toString()=" + msg.obj.toString());

        String message = activity.getApplicationContext().getResources().getString(R.string.xn_tt_aboutus_newversion);
        String tip = activity.getApplicationContext().getResources().getString(R.string.xn_tt_update);
        String newversion = activity.getApplicationContext().getResources().getString(R.string.xn_tt_newversion);
        String failversion = activity.getApplicationContext().getResources().getString(R.string.xn_tt_failversion);

        boolean needUpdate = false;
        // Only what 10 with non-blank XML can set needUpdate. 20, any other value, or a parse error
        // leads to the no-update dialog.
        switch (msg.what) {
            case 20:
                break;
            case 10:
                try {
                    String updateUrlXml = msg.obj.toString();
                    if (updateUrlXml != null && updateUrlXml.trim().length() != 0) {
                        Logger.debug("APP升级", ("updateUrlXml=" + updateUrlXml));
                        // updateInfo keeps the parsed update tag and is the input to the version
                        // check.
                        activity.updateInfo = XmlUtil.parseXmlByTag("update", updateUrlXml, null);
                        needUpdate = AppUtil.isNewerVersion(activity.updateInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // The loading dialog is dismissed in both branches. Only a newer version gets updateCallback;
        // the other dialog has no callback.
        if (needUpdate) {
            activity.loadingDialog.dismiss();
            NormalDialog.show(activity, R.style.common_dialog, newversion, message, tip, activity.updateCallback).show();
        } else {
            activity.loadingDialog.dismiss();
            NormalDialog.show(activity, R.style.common_dialog, failversion, message, tip, null).show();
        }
    }
}
