/*
 * Gives the old-password row the focused background while its field has focus and the plain one
 * otherwise. Any focus change also sets step from 1 to 2, which marks the form as edited for the
 * back and save controls.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnFocusChangeListener;

import cn.xiaoneng.R;

class ChangePWOldPasswordFocusListener implements OnFocusChangeListener {
    final ChangePWActivity activity;

    ChangePWOldPasswordFocusListener(ChangePWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.oldPasswordRow.setBackgroundResource(R.drawable.xn_sdk_change_pw_row_focused_background);
        } else {
            this.activity.oldPasswordRow.setBackgroundResource(R.drawable.xn_sdk_change_pw_row_background);
        }

        if (this.activity.step == 1) {
            this.activity.step = 2;
        }

    }
}
