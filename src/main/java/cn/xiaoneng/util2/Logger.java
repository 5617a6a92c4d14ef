/*
 * Static logging helpers under the tag "xiaoneng". log and info both log at info level, and the
 * other names forward to debug, error or log.
 */
package cn.xiaoneng.util2;

import android.util.Log;

/**
 * The app's log. Each call joins its parts with spaces. The other names (d, debugMsg, logError,
 * and the analytics calls logEvent and trackEvent) are the same calls under the names other parts
 * of the app use.
 */
public class Logger {
    private static final String TAG = "xiaoneng";

    private static String join(String... parts) {
        // Example: log("sent", "42") writes "sent 42"; no arguments gives an empty line.
        return android.text.TextUtils.join(" ", parts);
    }

    public static void log(String... msg) {
        Log.i(TAG, join(msg));
    }

    public static void info(String... msg) {
        Log.i(TAG, join(msg));
    }

    public static void debug(String... msg) {
        Log.d(TAG, join(msg));
    }

    public static void warn(String... msg) {
        Log.w(TAG, join(msg));
    }

    public static void error(String... msg) {
        Log.e(TAG, join(msg));
    }

    public static void d(String... msg) {
        debug(msg);
    }

    public static void debugMsg(String... msg) {
        debug(msg);
    }

    public static void logError(String... msg) {
        error(msg);
    }

    public static void logEvent(String... msg) {
        log(msg);
    }

    public static void trackEvent(String... msg) {
        log(msg);
    }
}
