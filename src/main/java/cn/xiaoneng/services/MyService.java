package cn.xiaoneng.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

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
        if (Build.VERSION.SDK_INT >= 18 && !(this instanceof InnerService)) {
            startService(new Intent(this, InnerService.class));
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    public static class InnerService extends MyService {
    }
}
