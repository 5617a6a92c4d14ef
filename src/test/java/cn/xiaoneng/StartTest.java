/*
 * Checks where the welcome screen sends the user on the first and on later launches, how the
 * guide's paging layout and button behave, and that the login screen refuses each bad field with
 * its own toast without setting a login user.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.GuideActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.WelcomeActivity;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;
import cn.xiaoneng.view.MyScrollLayout;

/** The start: welcome routing, the guide, and the login screen's input checks. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent welcomeThenNext() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The main looper is run one second ahead so the welcome screen's pending work has run
        // before the started screen is read from the application.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideWhoseButtonOpensLogin() {
        Intent next = welcomeThenNext();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
        assertTrue(pages.getChildCount() > 1);
        // Scrolling to page 1 and running the scroll to its end must leave the layout one page
        // width in; for example, a 480-wide layout ends scrolled by 480.
        pages.scrollToPage(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pages.computeScroll();
        assertEquals(pages.getWidth(), pages.getScrollX());
        View added = new View(guide);
        pages.addView(added);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A view added later is laid out in the last slot, (childCount - 1) widths from the left,
        // and is as wide as the layout.
        assertEquals((pages.getChildCount() - 1) * pages.getWidth(), added.getLeft());
        assertEquals(pages.getWidth(), added.getWidth());

        guide.findViewById(R.id.btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutSavedUserOpensLogin() {
        // A stored first of 0 marks a later launch, and with no saved user that routes to login.
        new PrefsStore(RuntimeEnvironment.getApplication(), GlobalParams.storeName).putString("first", "0");
        assertEquals(LoginActivity.class.getName(), welcomeThenNext().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEachMissingOrMalformedFieldWithItsMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText account = login.findViewById(R.id.account_number_input_view);
        EditText name = login.findViewById(R.id.name_input_view);
        EditText password = login.findViewById(R.id.password_input_view);
        // Each row leaves one field empty or malformed: kf_12a is refused, and a name of a single
        // space counts as missing. The last column is a string resource id, which is parsed back
        // to read the expected toast.
        String[][] cases = {
            {"", "agent1", "123456", "2131230818"},
            {"kf_12a", "agent1", "123456", "2131230817"},
            {"kf_123", " ", "123456", "2131230819"},
            {"kf_123", "agent1", "", "2131230820"},
        };
        for (String[] c : cases) {
            account.setText(c[0]);
            name.setText(c[1]);
            password.setText(c[2]);
            login.findViewById(R.id.login_bt).performClick();
            assertEquals(login.getString(Integer.parseInt(c[3])), ShadowToast.getTextOfLatestToast());
            // Every refusal leaves GlobalParams.loginUser null.
            assertNull(GlobalParams.loginUser);
        }
    }
}
