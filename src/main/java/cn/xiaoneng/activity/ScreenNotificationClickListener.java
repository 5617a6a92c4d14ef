/*
 * Treats two taps within one second on the notification screen as a request to open the app. A
 * single tap only shows a hint.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.R;

/**
 * <p>屏幕通知点击监听</p>
 *
 */
class ScreenNotificationClickListener implements View.OnClickListener {
    final ScreenNotificationActivity activity;

    ScreenNotificationClickListener(ScreenNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // A tap more than 1000 ms after shownAt shows a hint and restarts the window. Example: a
        // tap at 5000 sets shownAt, and a next tap at 5600 is 600 ms later, so TabHostActivity
        // opens.
        if (System.currentTimeMillis() - activity.shownAt > 1000) {
            String msg = activity.getResources().getString(R.string.xn_tt_notice_slidetounlock);

            // The hint text depends on whether isLockedOrSecure reports the device as locked.
            if (!activity.isLockedOrSecure(activity.getApplicationContext())) {
                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.xn_tt_notice_needunlock), Toast.LENGTH_SHORT).show();
            }
            activity.shownAt = System.currentTimeMillis();
        } else {
            Intent i = new Intent(activity, TabHostActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
            activity.finish();
        }
    }

}
