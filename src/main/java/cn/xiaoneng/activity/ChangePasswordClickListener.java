/*
 * Click handler that starts ChangePWActivity from the MoreActivity it holds, which serves as both
 * the Intent context and the launcher.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
    final MoreActivity activity;

    ChangePasswordClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChangePWActivity.class);
        activity.startActivity(intent);
    }
}
