/*
 * Click handler that starts AboutUsActivity from the MoreActivity it holds. That activity serves
 * as both the Intent context and the launcher.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;

class AboutUsClickListener implements View.OnClickListener {
    final MoreActivity activity;

    AboutUsClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
    }

}
