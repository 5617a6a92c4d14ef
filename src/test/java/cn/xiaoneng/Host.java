/*
 * Fakes the device around the app: onWifi sets a connected Wi-Fi network as the active one, and
 * waitFor advances the Robolectric main looper in 100 ms steps. Between steps it also sleeps for
 * real, so background threads, such as those talking to the server, get time to run.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the device does for the app in tests: its network, and time passing on the main thread. */
final class Host {
    /** A connected Wi-Fi network, as a phone on Wi-Fi reports it. */
    static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection, since newInstance takes no argument for it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the main thread until the condition holds, for 30 s at most. */
    static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        boolean met = condition.get();
        // There are at most 600 rounds, each giving 100 ms of looper time and a 50 ms real sleep,
        // which adds up to 60 s of looper time and 30 s of sleep.
        for (int i = 0; i < 600 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep lets other threads make progress while the looper is paused.
            Thread.sleep(50);
            met = condition.get();
        }
        // Fails the test if the condition never held.
        assertTrue(met);
    }
}
