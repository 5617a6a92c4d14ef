/*
 * On API 18 and up, the outer service hands its work to the InnerService subclass and stops
 * itself; below 18 it keeps running as a sticky service. notifyNewMessage is a static helper that
 * only acts while the screen is off.
 */
package cn.xiaoneng.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.xiaoneng.R;
import cn.xiaoneng.activity.ScreenNotificationActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.leavemsg.NotificationHelper;

/**
 * The app's background service, started with the application. From API 18 on the work runs in
 * InnerService, which is the one AppUtil.stopMyService stops there.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // InnerService passes the instanceof check and keeps running. Only the outer MyService on
        // API 18 and up starts it and then stops.
        if (Build.VERSION.SDK_INT >= 18 && !(this instanceof InnerService)) {
            startService(new Intent(this, InnerService.class));
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating the outer service once it has
            // stopped itself; InnerService returns START_STICKY and is restarted if it is killed.
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /**
     * A visitor's new message while the screen is off: the lock-screen notice and a notification
     * that opens the tabs.
     */
    public static void notifyNewMessage(Context context, String title, String text) {
        if (!AppUtil.isScreenOn(context)) {
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
            // requires this flag to start an activity from outside one.
            context.startActivity(new Intent(context, ScreenNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            NotificationHelper.getInstance(context).showNotification(true, R.drawable.xn_logo, title, text, TabHostActivity.class);
        }
    }

    public static class InnerService extends MyService {
    }
}
