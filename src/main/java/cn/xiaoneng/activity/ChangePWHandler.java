/*
 * Turns result codes posted to the password screen into feedback for the user. Codes 10 and 20
 * both show the success text, 30 finishes the screen and 40 shows the failure text; any other code
 * does nothing.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.xiaoneng.R;

class ChangePWHandler extends Handler {
    final ChangePWActivity activity;

    ChangePWHandler(ChangePWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10:
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_success), Toast.LENGTH_LONG).show();
                break;
            // Codes 10 and 20 show the same toast, and the screen stays open until a 30 arrives.
            case 20:
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_success), Toast.LENGTH_LONG).show();
                break;
            case 30:
                this.activity.finish();
                break;
            case 40:
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.xn_sdk_change_pw_failed), Toast.LENGTH_LONG).show();
        }

    }
}
