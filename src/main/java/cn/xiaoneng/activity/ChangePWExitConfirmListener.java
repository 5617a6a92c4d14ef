/*
 * Confirm button of the unsaved-changes dialog: it reaches the password screen through the back
 * listener it was built with and finishes it, dropping the edits.
 */
package cn.xiaoneng.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ChangePWExitConfirmListener implements OnClickListener {
    final ChangePWBackListener parent;

    ChangePWExitConfirmListener(ChangePWBackListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.parent.activity.finish();
    }
}
