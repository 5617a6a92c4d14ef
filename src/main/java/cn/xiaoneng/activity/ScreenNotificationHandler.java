/*
 * Releases the notification screen's wake lock when a message with what 10 arrives, which
 * ScreenNotificationTimerRunnable sends.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

/**
 * <p>处理屏幕通知的handler</p>
 *
 */
class ScreenNotificationHandler extends Handler {
    final ScreenNotificationActivity activity;

    ScreenNotificationHandler(ScreenNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Because dispatchMessage is overridden, super runs any callback or handleMessage first,
        // and the wake-lock check follows for every message.
        super.dispatchMessage(msg);
        Logger.log("ScreenNotificationActivity # handler in; what: " + msg.what);
        switch (msg.what) {
            case 10:
                activity.wakeLock.release();
                break;
            default:
                break;
        }
    }
}
