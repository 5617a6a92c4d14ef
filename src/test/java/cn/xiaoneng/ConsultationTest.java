/*
 * Drives the consultation tab in Robolectric against a StandInServer that is started for each test
 * on its default HTTP and MQTT ports, with Wi-Fi reported as connected. Each screen test logs in
 * through LoginTest.typeLogin, follows the intent that login starts into TabHostActivity, and then
 * builds the activity behind tab "0" with openList. The helpers row, text and shown read the list
 * back as plain strings, so assertions compare joined text. Changes are made on the server side
 * (new visitors, messages, renames, transfers, status) and then awaited with Host.waitFor, which
 * runs the main looper until the screen or the server agrees.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.database.RecentContactDao;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.util.DateUtils;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.view.SwipeDeleteLayout;
import standin.StandInServer;

/** The consultation tab against the stand-in server: the visitor list, its events, the agent status, exit. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {
    /**
     * Started anew in startServer and stopped in stopServer for every test.
     */
    private StandInServer server;
    /**
     * Kept by openList so that the exit test can check that the login screen finishes.
     */
    private LoginActivity login;
    /**
     * Kept by openList so tests can read the tab host's consult badge.
     */
    private TabHostActivity tabs;

    @Before
    public void startServer() throws Exception {
        // Host.onWifi follows, so the app's network checks see a connected network from the start.
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        Host.onWifi();
    }

    @After
    public void stopServer() {
        // The app's resources are closed before the server goes down, as in the other test
        // classes.
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Logs in and opens the consultation tab, as the tab host does. */
    private ConsultationActivity openList() throws Exception {
        // Account "123" with the right password, which LoginTest shows leads to TabHostActivity.
        login = LoginTest.typeLogin("123", "agent1", "123456");
        Intent[] next = new Intent[1];
        // The lambda stores the intent into next[0] as it checks, because a lambda cannot assign a
        // local variable. getNextStartedActivity removes the intent it returns, so the non-null
        // one has to be kept at that moment.
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        tabs = Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
        // Tag "0" is the consultation tab. Its content intent is taken from the shadowed tab spec
        // and built by hand instead of being started by TabHost.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("0")).getContentAsIntent();
        return Robolectric.buildActivity(ConsultationActivity.class, tab).setup().get();
    }

    /** Row texts as shown: name, last message, time, unread count ("" when its badge is hidden). */
    static String[] row(ConsultationActivity list, int i) {
        ListView listView = list.findViewById(R.id.list);
        ListAdapter adapter = listView.getAdapter();
        // Positions are shifted by the header count, so index 0 is the first visitor. Returning
        // null means the row is not there yet, which is the case waitFor callers poll on.
        if (i + listView.getHeaderViewsCount() >= adapter.getCount()) {
            return null;
        }
        // A fresh row view is made from the adapter with no convertView, so its texts come from
        // the adapter's binding and not from children already on screen.
        View row = adapter.getView(i + listView.getHeaderViewsCount(), null, listView);
        // The count is read only when its layout is visible, so a row with no unread messages
        // gives "" in the last slot.
        boolean unread = row.findViewById(R.id.rl_main_chatconfig_content).getVisibility() == View.VISIBLE;
        // The four entries come out in the javadoc order: index 0 is the name, 1 the last message,
        // 2 the time and 3 the unread count.
        return new String[] {text(row, R.id.tv_xn_custom_item_lv_chatconfig_time), text(row, R.id.tv_xn_custom_item_lv_chatconfig_title),
                text(row, R.id.tv_xn_custom_item_lv_chatconfig_summary), unread ? text(row, R.id.tv_xn_custom_item_lv_chatconfig_name) : ""};
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsTheVisitorsAfterLogin() throws Exception {
        // Both visitors exist before login, so they arrive with the first list load.
        server.addVisitor("guest1", "Alice");
        server.addVisitor("guest2", "Bob");
        ConsultationActivity list = openList();
        // Waiting for row 1 means both visitors are listed.
        Host.waitFor(() -> row(list, 1) != null);
        DateUtils dates = DateUtils.getInstance();
        String noMessage = list.getString(R.string.listitem_last_word);
        for (String json : server.getVisitors()) {
            JSONObject visitor = new JSONObject(json);
            // The expected time is built with the app's own DateUtils from the server's
            // updaterecenttime string, so the test does not hard-code a format.
            String time = dates.formatChatTime(dates.parseDate(visitor.getString("updaterecenttime")));
            // A visitor without messages shows the listitem_last_word text and no unread badge.
            String[] expected = {visitor.getString("username"), noMessage, time, ""};
            // List order is not asserted: whichever of rows 0 and 1 carries the expected name is
            // the one compared.
            String[] shown = row(list, 0)[0].equals(expected[0]) ? row(list, 0) : row(list, 1);
            assertEquals(String.join("|", expected), String.join("|", shown));
        }
        assertFalse(shown(list.findViewById(R.id.list_empty)));
    }

    /** A visitor whose record has no recent time shows the unknown-time text. */
    @Test
    public void aVisitorWithoutATimeShowsTheUnknownTime() throws Exception {
        server.addVisitor("guest1", "Alice");
        // JSONObject.NULL makes the field JSON null rather than removing it.
        server.changeVisitor("guest1", "updaterecenttime", JSONObject.NULL);
        ConsultationActivity list = openList();
        Host.waitFor(() -> row(list, 0) != null);
        // Index 2 of a row is its time text.
        assertEquals(list.getString(R.string.unknown_time), row(list, 0)[2]);
    }

    /** A swipe row, built as a layout file builds it, lets a tap through when no row is open. */
    @Test
    public void aSwipeRowLetsATapThrough() throws Exception {
        // The row is built by reflection through the (Context, AttributeSet) constructor with a
        // null attribute set, which is the path a layout inflater takes.
        SwipeDeleteLayout row = SwipeDeleteLayout.class.getConstructor(Context.class, AttributeSet.class)
                .newInstance(RuntimeEnvironment.getApplication(), null);
        // DOWN is consumed, so the row receives the rest of the gesture. An UP at the same point
        // with no movement returns false, which leaves the tap to other handlers.
        assertTrue(row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0)));
        assertFalse(row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0)));
    }

    @Test
    public void listFollowsVisitorEvents() throws Exception {
        ConsultationActivity list = openList();
        // The empty view is checked only after the agent's login reaches the server, so visitor
        // events sent afterwards are delivered to the app.
        Host.waitFor(() -> server.isLoggedIn(ChatTest.AGENT));
        assertTrue(shown(list.findViewById(R.id.list_empty)));
        server.addVisitor("guest1", "Alice");
        Host.waitFor(() -> row(list, 0) != null && "Alice".equals(row(list, 0)[0]));
        assertFalse(shown(list.findViewById(R.id.list_empty)));
        // The text contains an ampersand and a question mark, and it must show exactly as sent.
        server.visitorWrites("guest1", "Red & blue?");
        // One unread message shows as "1" both on the row and in the tab host's consult badge.
        Host.waitFor(() -> "Red & blue?".equals(row(list, 0)[1]) && "1".equals(row(list, 0)[3]));
        assertTrue(shown(tabs.findViewById(R.id.consultBadgeLayout)));
        assertEquals("1", text(tabs.getWindow().getDecorView(), R.id.consultCountView));
        // A rename has to keep the row's last message and unread count.
        server.changeVisitor("guest1", "username", "Alice Wang");
        Host.waitFor(() -> "Alice Wang".equals(row(list, 0)[0]));
        assertEquals("Red & blue?|1", row(list, 0)[1] + "|" + row(list, 0)[3]);
        server.addVisitor("guest2", "Bob");
        Host.waitFor(() -> row(list, 1) != null);
        // transferVisitor returns the new session id. The app's chatConfigs must then hold guest2
        // under that id.
        String chat = server.transferVisitor("guest2", "kf_123_ISME9754_T2D_agent2");
        Host.waitFor(() -> ConsultationActivity.consultManager.chatConfigs.stream()
                .anyMatch(c -> "guest2".equals(c.getUserId()) && chat.equals(c.getSessionId())));
    }

    @Test
    public void aVisitorWithoutRecentTimeOrTrailIsListed() throws Exception {
        server.addVisitor("guest1", "Alice");
        // A recent time of 0 and an empty usertrail are the values under test here, and both
        // visitors must still be listed.
        server.changeVisitor("guest1", "updaterecenttime", 0);
        server.changeVisitor("guest1", "usertrail", "");
        server.addVisitor("guest2", "Bob");
        ConsultationActivity list = openList();
        // The test has no further assertion, because waitFor fails the test if row 1 never
        // appears.
        Host.waitFor(() -> row(list, 1) != null);
    }

    /** The cursors the helper's database gives from now on. */
    static List<Cursor> cursorsOf(SQLiteOpenHelper helper) {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory goes in through the open params, which SQLiteOpenHelper accepts only
        // before the database is opened. After that, every query records the SQLiteCursor it
        // creates.
        helper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }).build());
        // The list is live: queries made later keep adding to it.
        return cursors;
    }

    @Test
    public void recentVisitorLookupsCloseTheirCursors() {
        // Builds database "recent", version 1, whose create statement is read by reflection from
        // GlobalParams' createTableSql field, with recentcontact as the table name.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "recent", 1,
                new String[] {ReflectionHelpers.getField(GlobalParams.getInstance(), "createTableSql")}, new String[] {"recentcontact"});
        List<Cursor> cursors = cursorsOf(helper);
        RecentContactDao recent = new RecentContactDao(helper);
        ChatConfig visitor = new ChatConfig();
        visitor.setGuestUserId("guest1");
        recent.addRecentContact(visitor, ChatTest.AGENT, "");
        // a known visitor is looked up for its unread count
        recent.addRecentContact(visitor, ChatTest.AGENT, "");
        // Adding the same guest twice leaves one row.
        assertEquals(1, recent.selectGuestUserInfoList(null, null, null, null, true).size());
        // At least one cursor was opened, and every one of them is closed by the time the calls
        // return.
        assertTrue(cursors.size() > 0 && cursors.stream().allMatch(Cursor::isClosed));
    }

    /** Picks a status in the header menu; busy and offline ask first. */
    static void pickStatus(ConsultationActivity list, int item) {
        // Clicking the header opens a popup window whose items set the status.
        list.findViewById(R.id.sdk_user_head_info).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Every item except ll_feedback needs the tv_toconfirm button of the latest dialog to be
        // pressed.
        if (item != R.id.ll_feedback) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_toconfirm).performClick();
        }
    }

    static int icon(ConsultationActivity list) {
        // The avatar is checked by the drawable resource its background was created from.
        return shadowOf(list.findViewById(R.id.tv_useravatar).getBackground()).getCreatedFromResId();
    }

    @Test
    public void statusIsSetFromTheHeaderMenu() throws Exception {
        ConsultationActivity list = openList();
        // Each entry holds the menu item, the status the server should record and the avatar
        // drawable: ll_exit gives 4 and offline, ll_feedback gives 1 and online, ll_recommend
        // gives 3 and busy.
        int[][] picks = {{R.id.ll_exit, 4, R.drawable.xn_tt_status_offline}, {R.id.ll_feedback, 1, R.drawable.xn_tt_status_online},
                {R.id.ll_recommend, 3, R.drawable.xn_tt_status_busy}};
        for (int[] pick : picks) {
            pickStatus(list, pick[0]);
            // Waits until the server records the status, then checks the avatar and the status of
            // the current login user.
            Host.waitFor(() -> Integer.valueOf(pick[1]).equals(server.getAgentStatus(ChatTest.AGENT)));
            assertEquals(pick[2], icon(list));
            assertEquals(pick[1], AppUtil.getCurrentLoginUser().status);
        }
        // A new consultation screen shows the status the agent has.
        assertEquals(R.drawable.xn_tt_status_busy, icon(Robolectric.buildActivity(ConsultationActivity.class).setup().get()));
    }

    @Test
    public void crmNamesAreShown() throws Exception {
        server.addVisitor("guest1", "Alice");
        // The CRM name shows in parentheses ahead of the visitor name.
        server.setCrmName("guest1", "Li Lei");
        ConsultationActivity list = openList();
        Host.waitFor(() -> row(list, 0) != null && "(Li Lei)Alice".equals(row(list, 0)[0]));
    }

    @Test
    public void noNetworkStateAndExitFromTheMenu() throws Exception {
        ConsultationActivity list = openList();
        Host.waitFor(() -> server.isLoggedIn(ChatTest.AGENT));
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Both the empty layout and its text view have to be visible.
        Host.waitFor(() -> shown(list.findViewById(R.id.empty_layout)) && shown(list.findViewById(R.id.empty)));
        assertEquals(list.getString(R.string.xn_tt_nonetwork), text(list.findViewById(R.id.empty_layout), R.id.empty));
        Host.onWifi();
        // Back on Wi-Fi, the no-network layout hides and the agent is logged in on the server
        // again.
        Host.waitFor(() -> !shown(list.findViewById(R.id.empty_layout)) && server.isLoggedIn(ChatTest.AGENT));

        shadowOf(list).clickMenuItem(R.id.action_exit);
        // The exit item first asks for confirmation with the xn_consult_exit_confirm text.
        assertEquals(list.getString(R.string.xn_consult_exit_confirm), LoginTest.shownDialogText());
        // System.exit must not end the test JVM: it is refused and seen as an exception.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status is carried in the message so the catch can check it is 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_toconfirm).performClick();
            // Reaching fail means the confirm button never called exit.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
            // The process would be gone; the dialog the refused exit left open is closed for the next test.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // By the time exit is called, the login screen and the list are both finishing and a
        // service has been stopped.
        assertTrue(login.isFinishing() && list.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        // The server has recorded the agent's session as ended.
        Host.waitFor(() -> server.getEndedAgents().contains(ChatTest.AGENT));
    }
}
