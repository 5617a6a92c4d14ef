/*
 * Validates the password form when save is clicked. It submits only if the form was edited (step
 * 2), the new and confirm fields match, and neither the old nor the new field is empty. Each
 * failed check shows its own short toast and leaves step as it was.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.R;

class ChangePWSaveListener implements OnClickListener {
    final ChangePWActivity activity;

    ChangePWSaveListener(ChangePWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.step == 2) {
            // Only the lengths are logged, never the passwords themselves
            Logger.log("密码：", this.activity.newPasswordInput.getText().length() + "_" + this.activity.confirmPasswordInput.getText().length() + "_" + this.activity.oldPasswordInput.getText().length());
            // Matching is checked first, so two empty new fields pass here and are caught by the
            // new-password check below. Example: new "abc" and confirm "abd" show the mismatch
            // text.
            if (this.activity.newPasswordInput.getText().toString().equals(this.activity.confirmPasswordInput.getText().toString())) {
                if (!"".equals(this.activity.oldPasswordInput.getText().toString())) {
                    if (!"".equals(this.activity.newPasswordInput.getText().toString())) {
                        this.activity.submitPasswordChange();
                        // step goes back to 1 after submitting, so a second save without touching
                        // any field only shows the change-password prompt.
                        this.activity.step = 1;
                    } else {
                        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_sure_password_null), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_old_password_null), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_check_sure_password), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_change_password), Toast.LENGTH_SHORT).show();
        }

    }
}
