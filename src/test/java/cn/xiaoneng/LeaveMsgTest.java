/*
 * Tests the leave-message tab. Each test starts a StandInServer holding three messages for site
 * kf_123, two unhandled and one handled, then logs in and builds the activity behind tab "1",
 * waiting until its three lists show 3, 2 and 1 messages. The helpers rows, text and badge read
 * the lists, tab labels and tab-host badge. openRow returns the intent a row click starts, so the
 * test builds the detail or reply screen itself. Replies made in the app are checked in the
 * server's saved JSON, and messages added on the server are awaited in the badge.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.LeaveMsgHandleActivity;
import cn.xiaoneng.activity.LeaveMsgOverActivity;
import cn.xiaoneng.activity.LeaveMsgWaitActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.core.ServerInfo;
import cn.xiaoneng.leavemsg.AppUtil;
import standin.StandInServer;

/** The agent's leave-message inbox against the stand-in server: lists, detail, reply, badge. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMsgTest {
    /**
     * The site every message is stored under and every server lookup uses.
     */
    private static final String SITE = "kf_123";
    private StandInServer server;
    private TabHostActivity tabs;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        Host.onWifi();
        server.addLeaveMessage(SITE, "Visitor A", "13800000001", "a@example.com", "Please call me back");
        server.addLeaveMessage(SITE, "Visitor B", "13800000002", "b@example.com", "Where is my order?");
        // The third message is handled at once with a note, so the handled list starts with one
        // entry.
        server.handleLeaveMessage(server.addLeaveMessage(SITE, "Visitor C", "13800000003", "c@example.com", "Thanks"), "note", "done");
    }

    @After
    public void stopServer() {
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Logs in and opens the leave-message tab; its three lists (header row + messages) have loaded. */
    private LeaveMsgHandleActivity openInbox() throws Exception {
        LoginActivity login = LoginTest.typeLogin("123", "agent1", "123456");
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        tabs = Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
        // Tag "1" is the leave-message tab.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("1")).getContentAsIntent();
        LeaveMsgHandleActivity inbox = Robolectric.buildActivity(LeaveMsgHandleActivity.class, tab).setup().get();
        // The three lists are all messages (3), unhandled (2) and handled (1).
        Host.waitFor(() -> rows(inbox, R.id.leavemsg_1_listview) == 3 && rows(inbox, R.id.leavemsg_2_listview) == 2
                && rows(inbox, R.id.leavemsg_3_listview) == 1);
        return inbox;
    }

    private static int rows(Activity inbox, int listId) {
        // One is subtracted for the pull-down header row that the adapter counts.
        return ((ListView) inbox.findViewById(listId)).getAdapter().getCount() - 1;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String badge() {
        View layout = tabs.findViewById(R.id.leavemsgBadgeLayout);
        // A hidden badge reads as "".
        return layout.getVisibility() == View.VISIBLE ? text(tabs, R.id.leavemsgCountView) : "";
    }

    /** Clicks the list's row for message index i (row 0 is the pull-down header) and returns the screen it starts. */
    private static Intent openRow(Activity inbox, int listId, int i) {
        ListView list = inbox.findViewById(listId);
        // populateItems lays out the children so that getChildAt can find the row.
        shadowOf(list).populateItems();
        // Message i sits at list position i + 1 because of the header, and that value is passed as
        // both the position and the id.
        list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
        return shadowOf(inbox).getNextStartedActivity();
    }

    @Test
    public void inboxShowsThreePagesWithCountsAndBadge() throws Exception {
        LeaveMsgHandleActivity inbox = openInbox();
        // Each tab label carries its list's count in parentheses: 3, 2 and 1.
        assertEquals("全部(3)", text(inbox, R.id.tab_first));
        assertEquals("未处理(2)", text(inbox, R.id.tab_second));
        assertEquals("已处理(1)", text(inbox, R.id.tab_third));
        // The tab badge shows the unhandled count, 2.
        assertEquals("2", badge());
        ViewPager pager = inbox.findViewById(R.id.view_pager);
        // The pager opens on page 1, the unhandled list.
        assertEquals(1, pager.getCurrentItem());
        inbox.findViewById(R.id.tab_first).performClick();
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Only the selected tab's text uses the selected colour.
        int selected = inbox.getResources().getColor(R.color.leavemsg_tab_text_selected);
        assertEquals(selected, ((TextView) inbox.findViewById(R.id.tab_third)).getCurrentTextColor());
        assertFalse(selected == ((TextView) inbox.findViewById(R.id.tab_first)).getCurrentTextColor());
    }

    @Test
    public void handledMessageOpensItsDetail() throws Exception {
        LeaveMsgHandleActivity inbox = openInbox();
        // Row 0 of the handled list is Visitor C's message, and it opens LeaveMsgOverActivity.
        Intent detail = openRow(inbox, R.id.leavemsg_3_listview, 0);
        assertEquals(LeaveMsgOverActivity.class.getName(), detail.getComponent().getClassName());
        LeaveMsgOverActivity over = Robolectric.buildActivity(LeaveMsgOverActivity.class, detail).setup().get();
        assertEquals("Visitor C", text(over, R.id.welcome_text_left_secondary));
        assertEquals("13800000003", text(over, R.id.welcome_text_phone_secondary));
        assertEquals("Thanks", text(over, R.id.leavemsg_text_content));
        // The status title comes from the "note" the message was handled with in setup.
        assertEquals("备注处理", text(over, R.id.title_status));
    }

    @Test
    public void replyIsRefusedOfflineAndMarksTheMessageHandledOnline() throws Exception {
        LeaveMsgHandleActivity inbox = openInbox();
        // Index 1 of the unhandled list is Visitor B, as the name check that follows confirms.
        Intent reply = openRow(inbox, R.id.leavemsg_2_listview, 1);
        assertEquals(LeaveMsgWaitActivity.class.getName(), reply.getComponent().getClassName());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away before the reply screen is built, so the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LeaveMsgWaitActivity wait = Robolectric.buildActivity(LeaveMsgWaitActivity.class, reply).setup().get();
        assertEquals("Visitor B", text(wait, R.id.welcome_text_left_secondary));
        View offline = wait.findViewById(R.id.container);
        // The container view is the offline notice, and it appears once the screen has noticed
        // that no network is available.
        Host.waitFor(() -> offline.getVisibility() == View.VISIBLE);
        ((EditText) wait.findViewById(R.id.reply_content_input)).setText(" Sent today ");
        wait.findViewById(R.id.leavemsg_reply_submit).performClick();
        // Submitting while offline is refused with the turing_error toast, and the screen stays
        // open.
        assertEquals(wait.getString(R.string.turing_error), ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isFinishing());

        Host.onWifi();
        // The notice hides again after the network comes back.
        Host.waitFor(() -> offline.getVisibility() == View.GONE);
        // status_received picks the deal that the server then stores, and the reply typed earlier
        // is kept.
        wait.findViewById(R.id.status_received).performClick();
        wait.findViewById(R.id.leavemsg_reply_submit).performClick();
        // A successful submit finishes the screen.
        assertTrue(wait.isFinishing());
        // The inbox counts then move: one message left unhandled and two handled.
        Host.waitFor(() -> "未处理(1)".equals(text(inbox, R.id.tab_second)) && "已处理(2)".equals(text(inbox, R.id.tab_third)));
        // Index 1 of the server's list is the second message added, which is Visitor B's.
        JSONObject saved = new JSONObject(server.getLeaveMessages(SITE).get(1));
        assertEquals("1", saved.getString("isread"));
        assertEquals("邮件回复", saved.getString("deal"));
        // The reply is stored without the spaces typed around it.
        assertEquals("Sent today", saved.getString("reply"));
    }

    @Test
    public void pushedUnhandledCountUpdatesTheBadge() throws Exception {
        openInbox();
        Host.waitFor(() -> "2".equals(badge()));
        // The test does no refresh: the server pushes the new unhandled count, 3, to the badge.
        server.addLeaveMessage(SITE, "Visitor D", "13800000004", "d@example.com", "Hello");
        Host.waitFor(() -> "3".equals(badge()));
    }

    /** The site's server addresses, as the inbox fetches them, are given for fifteen minutes and then no longer. */
    @Test
    public void cachedServerAddressesExpireAfterFifteenMinutes() {
        // The XML is passed in directly, so no request is made, and the parsed ServerInfo is
        // cached under the site.
        ServerInfo servers = ClientManager.getInstance().fetchServers(SITE, "<flashserver><result>1</result><t2dstatus>1</t2dstatus></flashserver>");
        assertSame(servers, ClientManager.getInstance().getServers(SITE));
        // Moving updateTime back by exactly 15 minutes makes the entry old enough that getServers
        // returns null.
        servers.updateTime -= 15 * 60 * 1000L;
        assertNull(ClientManager.getInstance().getServers(SITE));
    }
}
