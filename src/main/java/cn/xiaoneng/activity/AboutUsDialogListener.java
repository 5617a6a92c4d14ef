/*
 * Handles a click on the About Us screen by showing a loading dialog that cannot be cancelled,
 * then starting a version lookup whose result goes to the activity's handler.
 */
package cn.xiaoneng.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.R;

class AboutUsDialogListener implements OnClickListener {
    final AboutUsActivity activity;

    AboutUsDialogListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.xn_sdk_loading_dialog_layout, null);
        activity.loadingDialog = (new AlertDialog.Builder(activity)).create();
        // The dialog is kept in the activity's loadingDialog field rather than a local, and
        // because it is not cancelable, Back does not dismiss it.
        activity.loadingDialog.setCancelable(false);
        activity.loadingDialog.show();
        // The content is set after show(), because the alert builds its own content when it is
        // first shown and would replace a view set earlier.
        activity.loadingDialog.getWindow().setContentView(layout);
        AppUtil.getVersionInfo(activity.getApplicationContext(), activity.handler, 
        		GlobalParams.loginUser.siteId, GlobalParams.loginUser.siteKey);
    }
}
