/*
 * Handles the back control of the password screen. If step is still 1, meaning no field has taken
 * focus since the last save, it finishes at once; otherwise it asks for confirmation with an exit
 * button and a cancel button.
 */
package cn.xiaoneng.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

class ChangePWBackListener implements OnClickListener {
    final ChangePWActivity activity;

    ChangePWBackListener(ChangePWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.step == 1) {
            this.activity.finish();
        } else {
            (new AlertDialog.Builder(this.activity)).setTitle("没有保存，确定退出编辑 吗?").setNeutralButton("确定", new ChangePWExitConfirmListener(this)).setNegativeButton("取消", new ChangePWCancelListener(this)).show();
        }
    }
}
