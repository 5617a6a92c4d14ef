/*
 * Walks the app's start-up screen by screen under Robolectric. Each round first runs any services
 * started so far, then builds the next activity, lets its main looper run for a second, and draws
 * its decor view to a numbered PNG. The next round uses whatever intent that activity started. The
 * walk ends when a screen starts nothing, and a tab host that started nothing leads on to its
 * current tab's activity.
 */
package cn.xiaoneng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host (run by the README's start command, not by the test
 * run): the Application comes from the manifest, the launcher activity is launched, every activity
 * and service the app starts is started in turn as Android would, and each screen is saved as a PNG
 * in target/screens/. It stops when a screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is the first match for MAIN plus LAUNCHER within the app's own
        // package.
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        next.setClassName(app, app.getPackageManager().queryIntentActivities(next, 0).get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // n numbers the screens in order, so the PNGs sort in the order they were reached.
        for (int n = 1; next != null; n++) {
            Intent service;
            // Services started by the previous screen, or by the Application, are drained and run
            // before the next activity is built. Each intent must name its component, since the
            // class is loaded from it.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // startCommand(0, 1) passes flags 0 and start id 1, the same for every service.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs main looper tasks due within one second, so posted and delayed UI work lands
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so the decor view must already have
            // been laid out by setup.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Example: the second screen, of class X, is saved as 2-X.png.
            File png = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + png);
            // A null here ends the loop; the screen is then waiting for user input.
            next = shadowOf(app).getNextStartedActivity();
            if (next == null && activity instanceof TabActivity) {
                // The tab host starts its current tab's activity inside itself.
                next = shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec()).getContentAsIntent();
            }
        }
    }
}
