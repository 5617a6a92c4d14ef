/*
 * Tests logging in. With a StandInServer on the default ports and Wi-Fi set, typeLogin fills the
 * login form, ticks remember and presses the button, and the tests then follow the intent the
 * login screen starts. afterOneLogin logs in once, closes the app's resources and returns a new
 * login screen, so tests can use the saved account and user lists and the automatic login on
 * relaunch. shownDialogText and typeLogin are also used by the other test classes. Two tests work
 * below the screens: one on the server-address parser against empty replies, and one on loading a
 * blank saved user.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LeaveMsgHandleActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.MoreActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.activity.WelcomeActivity;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.parser.ServerAddressListener;
import cn.xiaoneng.parser.ServerInfoParser;
import cn.xiaoneng.util2.ErrorMessages;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;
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
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Logs in for real and comes back to a new login screen, as after a relaunch. */
    private LoginActivity afterOneLogin() throws Exception {
        LoginActivity login = typeLogin("123", "agent1", "123456");
        // The wait only confirms that the next screen was started, and the intent itself is
        // dropped.
        Host.waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        // Resources are closed before the new login screen is built.
        AppUtil.closeAppResources();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static String shownDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when it is not showing, or when it has no
        // tv_contents view, so waitFor can keep polling.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_contents);
        return message == null ? null : message.getText().toString();
    }

    static EditText text(LoginActivity login, int id) {
        return login.findViewById(id);
    }

    static LoginActivity typeLogin(String account, String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_number_input_view)).setText(account);
        ((EditText) login.findViewById(R.id.name_input_view)).setText(name);
        ((EditText) login.findViewById(R.id.password_input_view)).setText(password);
        ((CheckBox) login.findViewById(R.id.is_acount_remember_ck)).setChecked(true);
        login.findViewById(R.id.login_bt).performClick();
        return login;
    }

    @Test
    public void wrongPasswordEndsInItsErrorDialog() throws Exception {
        typeLogin("123", "agent1", "654321");
        // The expected text is looked up in ErrorMessages by code "10003", so the test matches
        // whatever text the app shows for that code.
        Host.waitFor(() -> ErrorMessages.getInstance().getMessage("10003").equals(shownDialogText()));
    }

    @Test
    public void relaunchLogsInByItself() throws Exception {
        afterOneLogin();
        server.getEndedAgents().clear();
        // With "first" set to "0" in the store, the welcome screen goes on to the tab host, as the
        // assertion below checks.
        new PrefsStore(RuntimeEnvironment.getApplication(), GlobalParams.storeName).putString("first", "0");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TabHostActivity.class.getName(), next[0].getComponent().getClassName());
        // Login requests are counted before the tab host is built, so a further remoteUserLogin
        // shows it logged in by itself.
        int logins = server.getReceived("remoteUserLogin").size();
        Robolectric.buildActivity(TabHostActivity.class, next[0]).setup();
        Host.waitFor(() -> server.getReceived("remoteUserLogin").size() > logins && server.isLoggedIn("kf_123_ISME9754_T2D_agent1"));
    }

    @Test
    public void savedAccountIsPickedAndDeleted() throws Exception {
        LoginActivity login = afterOneLogin();
        login.findViewById(R.id.account_icon_arrow_view).performClick();
        ListView accounts = login.findViewById(R.id.account_list_view);
        // populateItems lays out the rows so that getChildAt(0) finds the saved account.
        shadowOf(accounts).populateItems();
        View row = accounts.getChildAt(0);
        accounts.performItemClick(row, 0, 0);
        // Picking the saved account fills all three fields, and the account shows as the site key
        // kf_123 rather than the "123" that was typed.
        assertEquals("kf_123", text(login, R.id.account_number_input_view).getText().toString());
        assertEquals("agent1", text(login, R.id.name_input_view).getText().toString());
        assertEquals("123456", text(login, R.id.password_input_view).getText().toString());
        // The row's delete icon clears the account field and removes the saved account.
        row.findViewById(R.id.iconView).performClick();
        assertEquals("", text(login, R.id.account_number_input_view).getText().toString());
        // No saved accounts remain afterwards.
        assertTrue(AccountStore.loadAccounts(login, login.getString(2131230896)).isEmpty());
    }

    @Test
    public void savedUserNameIsPickedAndDeleted() throws Exception {
        LoginActivity login = afterOneLogin();
        // The user history is listed for the account in the field, so the account is typed first.
        text(login, R.id.account_number_input_view).setText("123");
        login.findViewById(R.id.history_icon_arrow_view).performClick();
        ListView users = login.findViewById(R.id.history_list_view);
        shadowOf(users).populateItems();
        View row = users.getChildAt(0);
        users.performItemClick(row, 0, 0);
        assertEquals("agent1", text(login, R.id.name_input_view).getText().toString());
        assertEquals("123456", text(login, R.id.password_input_view).getText().toString());
        // The row's delete control clears the name field and removes the user saved for kf_123.
        row.findViewById(R.id.ddli_delete).performClick();
        assertEquals("", text(login, R.id.name_input_view).getText().toString());
        assertTrue(AccountStore.queryUsers(login, login.getString(R.string.title_behindname), "kf_123").isEmpty());
    }

    @Test
    public void loginOpensTheMainTabs() throws Exception {
        LoginActivity login = typeLogin("123", "agent1", "123456");
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TabHostActivity.class.getName(), next[0].getComponent().getClassName());
        // The server already holds the agent as logged in by the time the intent appears.
        assertTrue(server.isLoggedIn("kf_123_ISME9754_T2D_agent1"));
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
        Class<?>[] tabActivities = {ConsultationActivity.class, LeaveMsgHandleActivity.class, MoreActivity.class};
        for (int i = 0; i < 3; i++) {
            Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(i))).getContentAsIntent();
            assertEquals(tabActivities[i].getName(), tab.getComponent().getClassName());
            // Each of the three tab activities is built from its own intent, so each tab screen
            // has to start.
            Robolectric.buildActivity(tabActivities[i].asSubclass(android.app.Activity.class), tab).setup();
        }
    }

    /** An address lookup that gives no addresses (a reply without content, or nothing under the top node) ends in an error. */
    @Test
    public void anAddressLookupWithoutAddressesEndsInAnError() throws Exception {
        // Port 0 picks a free port. The handler answers 204 with a length of -1, which means no
        // body.
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noContent.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        AtomicReference<String> error = new AtomicReference<>();
        ServerInfoParser lookup = ServerInfoParser.getInstance();
        lookup.setListener(new ServerAddressListener() {
            // Only the error code is kept, and any addresses received are ignored.
            public void onError(String code) {
                error.set(code);
            }

            public void onAddressReceived(Map addresses) {
            }
        });
        try {
            // An empty reply read under the "flashserver" node ends in error 10000.
            lookup.requestServerAddress("http://127.0.0.1:" + noContent.getAddress().getPort() + "/flashserver?siteid=kf_123", "flashserver");
            Host.waitFor(() -> "10000".equals(error.get()));
        } finally {
            // Stopped in finally, so the server is shut down even when the wait fails.
            noContent.stop(0);
        }
        // Reset so the second wait sees only the new error.
        error.set(null);
        // The second case uses the StandInServer's flashserver reply with null as the node name,
        // and expects the same 10000 error.
        lookup.requestServerAddress(server.getHttpBase() + "flashserver?siteid=kf_123", null);
        Host.waitFor(() -> "10000".equals(error.get()));
    }

    /** A blank saved agent loads as the default user, with no site. */
    @Test
    public void aBlankSavedAgentLoadsAsNoAgent() {
        Context app = RuntimeEnvironment.getApplication();
        String store = app.getString(R.string.xn_prefs_name_o);
        new PrefsStore(app, store).putString("currentuserinfo", "");
        // Loading still returns a user even though the saved value is blank, and that user's
        // siteKey is null.
        assertNull(LoginUser.loadFromLocal(app, store).siteKey);
    }
}
