/*
 * Click handler that starts FunctionActivity from the AboutUsActivity it holds, which serves as
 * both the Intent context and the launcher.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;

class FunctionClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    FunctionClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FunctionActivity.class);
        activity.startActivity(intent);
    }
}
