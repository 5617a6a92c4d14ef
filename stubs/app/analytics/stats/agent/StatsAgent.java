package analytics.stats.agent;

import android.content.Context;

/**
 * Stand-in for the third-party usage-statistics agent that the screens report their resume and
 * pause to. The real agent sends these to its vendor's service, which can't be had here; this one
 * only counts the screens that are showing.
 */
public class StatsAgent {
    private static int resumed = 0;

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
