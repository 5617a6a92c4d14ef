/*
 * Drives a logged-in agent's settings screens against a StandInServer that is started before each
 * test and stopped after it. Most tests log in with logIn, open the third tab (index 2) with tab,
 * and step from screen to screen with open, which builds each started activity itself from its
 * intent. Results are read from toasts, the latest dialog, view texts, files on disk and what the
 * server recorded, waiting with Host.waitFor wherever the app answers asynchronously.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.AboutUsActivity;
import cn.xiaoneng.activity.ChangePWActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.FeedbackActivity;
import cn.xiaoneng.activity.FunctionActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.MoreActivity;
import cn.xiaoneng.activity.PersonDataActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.activity.WelcomeActivity;
import cn.xiaoneng.leavemsg.ApkDownloadTask;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;
import standin.StandInServer;

/** The "mine" tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        Host.onWifi();
    }

    @After
    public void stopServer() {
        // Shuts the app side down while the server is still running; tests that log in a second
        // time call it themselves before the new login.
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Logs in with this password and returns the opened main tabs. */
    private TabHostActivity logIn(String password) throws Exception {
        LoginActivity login = LoginTest.typeLogin("123", "agent1", password);
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals. logIn returns only once the login screen has started the next activity.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
    }

    private static <T extends Activity> T tab(TabHostActivity tabs, int index, Class<T> type) {
        // Each tab is found by its tag, which is its index as a string; its content intent is
        // built into an activity here, so the test holds that instance.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(String.valueOf(index))).getContentAsIntent();
        return Robolectric.buildActivity(type, tab).setup().get();
    }

    /** Clicks the view and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // Takes the intent from the shadow's queue of started activities and checks that it
        // targets the expected class before building it, so a wrong or missing start fails here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void confirmDialog() {
        // Acts on whichever dialog was shown last, so call it right after the action that opens
        // the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_toconfirm).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String content(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            // A missing or unreadable file gives null, so a waitFor on the content stays false
            // until the download has written the file, instead of throwing.
            return null;
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheNewerOneWhichDownloads() throws Exception {
        MoreActivity more = tab(logIn("123456"), 2, MoreActivity.class);
        AboutUsActivity about = open(more, R.id.more_aboutus_layout, AboutUsActivity.class);
        assertTrue(text(about, R.id.item_version).endsWith("1.0"));
        about.findViewById(R.id.item_recommend).performClick();
        // With the server's default version the check shows the xn_tt_failversion text; after
        // setAppVersion("1.1") the same click shows xn_tt_newversion.
        String current = about.getString(R.string.xn_tt_failversion);
        Host.waitFor(() -> current.equals(LoginTest.shownDialogText()));

        server.setAppVersion("1.1");
        File apk = new File(Environment.getExternalStorageDirectory(), "xnlocalstorage/file/app-1.1.apk");
        about.findViewById(R.id.item_recommend).performClick();
        Host.waitFor(() -> about.getString(R.string.xn_tt_newversion).equals(LoginTest.shownDialogText()));
        confirmDialog();
        // Confirming downloads into xnlocalstorage/file on external storage, and the file must
        // then hold exactly the text apk 1.1.
        Host.waitFor(() -> "apk 1.1".equals(content(apk)));

        // At login the newer version is offered too; OK downloads it and logs in.
        AppUtil.closeAppResources();
        // The file is deleted first, so when it reappears that proves the login dialog's confirm
        // downloaded it again.
        assertTrue(apk.delete());
        LoginActivity login = LoginTest.typeLogin("123", "agent1", "123456");
        Host.waitFor(() -> login.getString(R.string.xn_tt_need4update_alert).equals(LoginTest.shownDialogText()));
        confirmDialog();
        // Both must hold: the download has finished and the login has gone on to the next screen.
        Host.waitFor(() -> apk.exists() && shadowOf(login).getNextStartedActivity() != null);
    }

    @Test
    public void aNewVersionTheServerDoesNotHaveIsNotInstalled() throws Exception {
        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressBar progress = new ProgressBar(about);
        File dir = new File(Environment.getExternalStorageDirectory(), "xnlocalstorage/file");
        // The server has no app-1.2.apk. The arguments are the address, the target directory and
        // the file name.
        new ApkDownloadTask(about, progress).execute(server.getHttpBase() + "app-1.2.apk", dir.getPath(), "app-1.2.apk");
        // The progress bar turning GONE is taken as the end of the task; by then no screen may
        // have been started and no file left behind.
        Host.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        assertFalse(new File(dir, "app-1.2.apk").exists());
    }

    @Test
    public void feedbackIsCheckedCutAndSentAndTheFaqPageOpensAndCloses() throws Exception {
        MoreActivity more = tab(logIn("123456"), 2, MoreActivity.class);
        AboutUsActivity about = open(more, R.id.more_aboutus_layout, AboutUsActivity.class);
        FeedbackActivity feedback = open(about, R.id.item_user_feedback, FeedbackActivity.class);
        // An empty submit is refused with a toast, and the screen stays open.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.xn_tt_feedback_content), toast());
        assertFalse(feedback.isFinishing());
        EditText content = feedback.findViewById(R.id.et_content);
        content.setText("a".repeat(150));
        // The field caps input at 140 characters: 150 are typed, 140 are kept, and exactly those
        // reach the server as nodeparam.
        assertEquals(140, content.getText().length());
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(feedback.isFinishing());
        Host.waitFor(() -> server.getFeedbacks().size() == 1);
        Map<String, String> sent = server.getFeedbacks().get(0);
        assertEquals("a".repeat(140), sent.get("nodeparam"));
        // The account typed as 123 at login is sent as the site id kf_123.
        assertEquals("kf_123", sent.get("siteid"));
        // The log names the feedback address without the agent's and the device's ids.
        String logged = ShadowLog.getLogsForTag("xiaoneng").stream().map(l -> l.msg).filter(m -> m.startsWith("问题反馈 feedbackurl=")).findFirst().get();
        assertFalse(logged.contains(sent.get("userid")) || logged.contains(sent.get("sid")));

        FunctionActivity faq = open(about, R.id.user_support, FunctionActivity.class);
        faq.findViewById(R.id.titlebar).performClick();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void passwordChangeIsCheckedAndTheNewPasswordLogsIn() throws Exception {
        MoreActivity more = tab(logIn("123456"), 2, MoreActivity.class);
        ChangePWActivity page = open(more, R.id.more_changepw_layout, ChangePWActivity.class);
        EditText old = page.findViewById(R.id.sdk_user_oldpd);
        EditText fresh = page.findViewById(R.id.sdk_user_newpd);
        EditText again = page.findViewById(R.id.sdk_user_renewpd);
        fresh.requestFocus();
        // Each row holds the old password, the new one, the repeated new one and the name of the
        // expected toast's string, which getIdentifier resolves. The rows cover a mismatched
        // repeat, an empty old password and an empty new one.
        String[][] refused = {{"123456", "abc", "abd", "xn_sdk_change_pw_check_sure_password"},
                {"", "abc", "abc", "xn_sdk_change_pw_old_password_null"}, {"123456", "", "", "xn_sdk_change_pw_sure_password_null"}};
        for (String[] input : refused) {
            old.setText(input[0]);
            fresh.setText(input[1]);
            again.setText(input[2]);
            page.findViewById(R.id.sdk_chat_op).performClick();
            assertEquals(page.getString(page.getResources().getIdentifier(input[3], "string", page.getPackageName())), toast());
        }
        // The request carries the user code the server sends right after the login.
        Host.waitFor(() -> GlobalParams.loginUser.userToken != null);
        old.setText("123456");
        fresh.setText("654321");
        again.setText("654321");
        page.findViewById(R.id.sdk_chat_op).performClick();
        // The page finishing is the success signal. The final logIn with 654321 then shows the
        // server accepted the new password, because logIn waits for the next screen to start.
        Host.waitFor(page::isFinishing);
        assertEquals(page.getString(R.string.xn_sdk_change_pw_success), toast());

        AppUtil.closeAppResources();
        logIn("654321");
    }

    @Test
    public void clearingTheCacheRemovesItsFiles() throws Exception {
        // Three MiB of zero bytes go under the cache directory, so the size shown before clearing
        // starts with 3.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/a.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        MoreActivity more = tab(logIn("123456"), 2, MoreActivity.class);
        assertTrue(text(more, R.id.more_cachesize_text).startsWith("3."));
        more.findViewById(R.id.more_clearcache_layout).performClick();
        // The clear runs on the confirm click itself, so the checks after it don't wait.
        // Afterwards the files directory is empty too and the size reads 0.0M.
        confirmDialog();
        assertFalse(cached.exists());
        assertEquals(0, more.getFilesDir().list().length);
        assertEquals("0.0M", text(more, R.id.more_cachesize_text));
        assertEquals(more.getString(R.string.xn_tt_cleancache_success), toast());
    }

    @Test
    public void personalDataShowsTheLoggedInAgent() throws Exception {
        MoreActivity more = tab(logIn("123456"), 2, MoreActivity.class);
        PersonDataActivity data = open(more, R.id.more_persondata_layout, PersonDataActivity.class);
        assertEquals("Agent One", text(data, R.id.persondata_nickname));
        assertEquals("agent1", text(data, R.id.persondata_username));
        assertEquals(ChatTest.AGENT, text(data, R.id.persondata_userid));
        assertEquals("kf_123", text(data, R.id.persondata_siteid));
        assertEquals(data.getString(R.string.xn_status_online), text(data, R.id.persondata_status));
        data.findViewById(R.id.persondata_back).performClick();
        assertTrue(data.isFinishing());
    }

    @Test
    public void logoutReturnsToLoginAndTheNextLaunchDoesNotLogIn() throws Exception {
        TabHostActivity tabs = logIn("123456");
        tab(tabs, 0, ConsultationActivity.class);
        MoreActivity more = tab(tabs, 2, MoreActivity.class);
        more.findViewById(R.id.more_logout_button).performClick();
        confirmDialog();
        // Logout starts the login screen and finishes the tabs; the server then records the agent
        // as ended.
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        Host.waitFor(() -> server.getEndedAgents().contains(ChatTest.AGENT));

        // Login requests are counted before the relaunch; an equal count afterwards shows the
        // welcome screen did not log in again by itself.
        int logins = server.getReceived("remoteUserLogin").size();
        // Marks the app as launched before, so the welcome screen routes on instead of opening the
        // guide.
        new PrefsStore(RuntimeEnvironment.getApplication(), GlobalParams.storeName).putString("first", "0");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(logins, server.getReceived("remoteUserLogin").size());
        // Logout also removed the saved user stored under currentloginuser.
        assertFalse(new PrefsStore(RuntimeEnvironment.getApplication(), GlobalParams.storeName).contains("currentloginuser"));
    }
}
