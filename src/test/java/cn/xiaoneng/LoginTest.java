package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LeaveMsgHandleActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.MoreActivity;
import cn.xiaoneng.activity.TabHostActivity;
import standin.StandInServer;

/** Logging in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        Host.onWifi();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static LoginActivity typeLogin(String account, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_number_input_view)).setText(account);
        ((EditText) login.findViewById(R.id.name_input_view)).setText(name);
        ((EditText) login.findViewById(R.id.password_input_view)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        return login;
    }

    @Test
    public void loginOpensTheMainTabs() throws Exception {
        LoginActivity login = typeLogin("123", "agent1", "123456");
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TabHostActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(server.isLoggedIn("kf_123_ISME9754_T2D_agent1"));
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
        Class<?>[] tabActivities = {ConsultationActivity.class, LeaveMsgHandleActivity.class, MoreActivity.class};
        for (int i = 0; i < 3; i++) {
            Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i))).getContentAsIntent();
            assertEquals(tabActivities[i].getName(), tab.getComponent().getClassName());
            Robolectric.buildActivity(tabActivities[i].asSubclass(android.app.Activity.class), tab).setup();
        }
    }
}
