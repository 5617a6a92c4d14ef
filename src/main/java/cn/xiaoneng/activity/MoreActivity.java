/*
 * Runs the agent's "more" screen. onCreate binds five rows to click listeners, and each onResume
 * totals the bytes under the cache and files directories and shows them in megabytes. Between
 * onPostResume and onPause a Timer runs NetworkCheckTask every 3 seconds, and handler turns
 * messages 1 and 2 into the no-network banner's visibility. The static clear helpers empty app
 * directories but keep the directories themselves, and logout drops the saved login user before
 * closing resources.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import cn.xiaoneng.R;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;

/**
 * “我的”界面：个人资料、修改密码、清除缓存、关于我们、注销，以及无网络提示条
 */
public class MoreActivity extends BaseActivity {
    View noNetworkBanner = null;
    TextView sizeLabel = null;
    /**
     * Byte counts from the last onResume; totalSize is cacheSize plus filesSize.
     */
    long totalSize = 0, cacheSize = 0, filesSize = 0;
    /**
     * Keeps its last value, or null on the first resume, if measuring throws.
     */
    String sizeText = null;

    /**
     * Created in onPostResume and cancelled in onPause, so checks run only while the screen is in
     * front.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * 处理网络状态消息
     */
    Handler handler = new MoreNetworkHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_more);

        noNetworkBanner = findViewById(R.id.more_nonetwork_layout);
        sizeLabel = (TextView) findViewById(R.id.more_cachesize_text);

        findViewById(R.id.more_persondata_layout).setOnClickListener(new PersonDataClickListener(this));
        findViewById(R.id.more_changepw_layout).setOnClickListener(new ChangePasswordClickListener(this));
        findViewById(R.id.more_clearcache_layout).setOnClickListener(new CacheClearClickListener(this));
        findViewById(R.id.more_aboutus_layout).setOnClickListener(new AboutUsClickListener(this));
        findViewById(R.id.more_logout_button).setOnClickListener(new MoreActionClickListener(this));
    }

    /**
     * 每次回到本界面重新计算缓存大小
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // If either directory fails to measure, the label shows the previous sizeText instead
            // of a new one.
            cacheSize = getDirSize(getCacheDir());
            filesSize = getDirSize(getFilesDir());
            totalSize = cacheSize + filesSize;
            sizeText = formatSize(totalSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeLabel.setText(sizeText);
    }

    /**
     * 1秒后开始检查网络，每3秒一次
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        timer = new Timer();
        timerTask = new NetworkCheckTask(this);
        // A fresh Timer is needed on each resume because a cancelled Timer cannot schedule again;
        // its task runs on the Timer's own thread, not the UI thread.
        timer.schedule(timerTask, 1000, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
    }

    /**
     * 清除缓存确认对话框
     */
    void showClearDialog() {
        NormalDialog.show(context, R.style.ImageDialog, getString(R.string.xn_more_clearcache_confirm),
                getString(R.string.ok), getString(R.string.cancel), new CacheClearCallback(this)).show();
    }

    /**
     * 注销确认对话框
     */
    void showLogoutDialog() {
        NormalDialog.show(context, R.style.ImageDialog, getString(R.string.xn_more_logout_confirm),
                getString(R.string.ok), getString(R.string.cancel), new ConfirmCallback(this)).show();
    }

    /**
     * 注销：删除自动登录信息，关闭资源，回到登录界面
     */
    void logout() {
        new PrefsStore(context, GlobalParams.storeName).remove("currentloginuser");
        AppUtil.closeAppResources();
        // LogoutCallback's confirm path is invoked directly with a null argument, without showing
        // a dialog.
        new LogoutCallback().onConfirm(null);
    }

    /**
     * 清除本应用内部缓存(/data/data/包名/cache)
     */
    static void clearCacheDir(Context context) {
        deleteDirContents(context.getCacheDir());
    }

    /**
     * 清除外部缓存(/mnt/sdcard/android/data/包名/cache)
     */
    static void clearExternalCache(Context context) {
        // The external cache is touched only while external storage is mounted; otherwise it is
        // left alone.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDirContents(context.getExternalCacheDir());
        }
    }

    /**
     * 清除/data/data/包名/files下的内容
     */
    static void clearFilesDir(Context context) {
        deleteDirContents(context.getFilesDir());
    }

    static void doNothing() {
    }

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    private static void deleteDirContents(File dir) {
        // Recursing first empties a subdirectory before its delete runs, since File.delete does
        // not remove a non-empty directory. A plain file passed in is not deleted itself; only
        // entries of a directory are.
        if (dir != null && dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                deleteDirContents(item);
                item.delete();
            }
        }
    }

    /**
     * 目录下所有文件的总字节数
     */
    static long getDirSize(File dir) throws Exception {
        long size = 0;
        // Subdirectories add only the sizes of the files inside them, counted by recursion.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size = size + getDirSize(files[i]);
            } else {
                size = size + files[i].length();
            }
        }
        return size;
    }

    /**
     * 以M为单位，保留一位小数，如"1.5M"
     */
    static String formatSize(long size) {
        // Examples: 0 bytes give "0.0M"; 102400 bytes give 0.0977 MB, which rounds to "0.1M".
        return new DecimalFormat("0.0").format(size / 1024.0 / 1024.0) + "M";
    }
}
