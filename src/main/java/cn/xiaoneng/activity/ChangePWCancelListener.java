/*
 * Cancel button of the unsaved-changes dialog: it only cancels the dialog, leaving the password
 * screen and its step as they were.
 */
package cn.xiaoneng.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ChangePWCancelListener implements OnClickListener {
    final ChangePWBackListener parent;

    ChangePWCancelListener(ChangePWBackListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
