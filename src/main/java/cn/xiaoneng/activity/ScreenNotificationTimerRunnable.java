/*
 * Runnable that posts a what 10 message to the activity's dismissHandler when it runs. It does no
 * other work itself.
 */
package cn.xiaoneng.activity;

import android.os.Message;

class ScreenNotificationTimerRunnable implements Runnable {
    final ScreenNotificationActivity activity;

    ScreenNotificationTimerRunnable(ScreenNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 10;
        activity.dismissHandler.sendMessage(msg);
    }

}
