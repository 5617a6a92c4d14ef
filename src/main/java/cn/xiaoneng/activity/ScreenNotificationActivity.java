/*
 * Lights the screen over the lock screen for a new message. Window flags show the screen while
 * locked and turn it on, a bright wake lock is taken, and ScreenNotificationTimerRunnable is
 * posted on dismissHandler to run 10 seconds later. Taps go to ScreenNotificationClickListener,
 * and isLockedOrSecure tells whether the keyguard must be unlocked first.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.WindowManager;

import cn.xiaoneng.R;

/**
 * 锁屏上的新消息提示：点亮屏幕，10秒后释放唤醒锁；1秒内点击两次打开主界面
 */
public class ScreenNotificationActivity extends Activity {
    /**
     * 上次弹出提示Toast的时间
     */
    long shownAt = 0;
    PowerManager.WakeLock wakeLock = null;
    Handler dismissHandler = new ScreenNotificationHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.xn_activity_screen_notice);
        findViewById(R.id.screen_notice_layout).setOnClickListener(new ScreenNotificationClickListener(this));

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, rather than only
        // keeping an already lit screen on.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenNotificationActivity");
        wakeLock.acquire();
        dismissHandler.postDelayed(new ScreenNotificationTimerRunnable(this), 10000);
    }

    /**
     * 锁屏设置了密码/图案等安全锁时返回true，此时需先解锁
     */
    boolean isLockedOrSecure(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardSecure exists from API 16; older versions fall back to
        // inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= 16) {
            return km.isKeyguardSecure();
        }
        return km.inKeyguardRestrictedInputMode();
    }
}
