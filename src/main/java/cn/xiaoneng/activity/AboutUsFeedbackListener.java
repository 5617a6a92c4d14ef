/*
 * Opens the feedback screen when its control on the About Us screen is clicked, starting
 * FeedbackActivity from the owning activity with no extras.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class AboutUsFeedbackListener implements OnClickListener {
    final AboutUsActivity activity;

    AboutUsFeedbackListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent activityIntent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(activityIntent);
    }
}
