/*
 * Answers an update dialog shown on LoginActivity. Both buttons show a loading dialog, start login
 * and initialise GlobalParams with the user's siteId. Confirming also downloads the new package.
 */
package cn.xiaoneng.activity;

import android.os.Environment;
import cn.xiaoneng.R;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;

class UpdateDownloadCallback implements DialogCallback {
    final LoginActivity activity;

    UpdateDownloadCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * 点击取消按钮调用
     */
    @Override
    public void onCancel(String input) {
        try {
            AppUtil.showLoadingDialog(activity, activity.getApplicationContext().getResources().getString(R.string.loading));
            activity.startLogin();
            GlobalParams.getInstance().init(activity.getApplicationContext(), GlobalParams.loginUser.siteId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击确定按钮调用
     */
    @Override
    public void onConfirm(String input) {
        try {
            AppUtil.showLoadingDialog(activity, activity.getApplicationContext().getResources().getString(R.string.loading));
            // Login starts before the download steps, so a failure while downloading still leaves
            // login running. The catch only logs.
            activity.startLogin();
            GlobalParams.getInstance().init(activity.getApplicationContext(), GlobalParams.loginUser.siteId, 1);

            // The file name is the text after the last slash of androidurl. For example
            // ".../pkg/a.apk" gives "a.apk", which is saved under xnlocalstorage/file on external
            // storage.
            String path = (String) activity.updateInfo.get("androidurl");
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xnlocalstorage/file/";
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            AppUtil.startDownload(activity, path, savePath, fileName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
