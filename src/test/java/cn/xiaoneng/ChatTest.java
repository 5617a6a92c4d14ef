/*
 * Chat window tests against StandInServer. visitorList logs in, builds the tab host and the
 * visitor list by hand, and waits until the server reports the agent on its chat channel. openChat
 * taps guest1's row and builds the ChatActivity it started. shownRow and shownTexts read message
 * rows straight from the adapter, skipping position 0.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.adapter.ViewPagerAdapter;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.message.LinkMessage;
import cn.xiaoneng.storage.ChatDatabase;
import cn.xiaoneng.uiview.MyViewPager;
import standin.StandInServer;

/** The chat window with a visitor, against the stand-in server's chat channel. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * isOnChat(AGENT) is the test's sign that the logged-in agent has joined the chat channel;
     * ChatWindowTest also builds its expected payloads from it.
     */
    static final String AGENT = "kf_123_ISME9754_T2D_agent1";
    private StandInServer server;
    private ConsultationActivity list;

    /** Logs in, opens the visitor list with visitor "guest1" on it, and waits for the chat channel. */
    @Before
    public void loginWithAVisitor() throws Exception {
        // Every test gets a fresh server on the default ports, and @After stops it so the next
        // test can bind the same ports.
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        list = visitorList(server);
    }

    /** Logs in and returns the visitor list with visitor "guest1" on it, once the chat channel is up. */
    static ConsultationActivity visitorList(StandInServer server) throws Exception {
        Host.onWifi();
        LoginActivity login = LoginTest.typeLogin("123", "agent1", "123456");
        Intent[] next = new Intent[1];
        // A one-cell array lets the lambda hand back the intent, because a lambda can only capture
        // effectively final locals.
        Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, next[0]).setup().get();
        // Robolectric does not run the tab's activity inside the host, so the list activity is
        // built from tab "0"'s content intent, which gives the test a handle on it.
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("0")).getContentAsIntent();
        ConsultationActivity list = Robolectric.buildActivity(ConsultationActivity.class, tab).setup().get();
        server.addVisitor("guest1", "Visitor One");
        // Waiting for exactly one chat config as well as the channel means the visitor added just
        // before has reached the list.
        Host.waitFor(() -> ConsultationActivity.consultManager.chatConfigs.size() == 1 && server.isOnChat(AGENT));
        return list;
    }

    @After
    public void stopServer() {
        // @After runs whether the test passes or fails, so app resources are released and the
        // ports freed every time.
        AppUtil.closeAppResources();
        server.stop();
    }

    /** How many messages of the chat with this visitor the app has stored. */
    static int stored(String visitorId) {
        List<?> messages = ClientManager.getInstance().chatDb.loadMessages(visitorId);
        // A visitor the database has nothing for, which may come back as null, counts as 0.
        return messages == null ? 0 : messages.size();
    }

    /** Taps the visitor's row and starts the chat window it opens. */
    /** Taps visitor "guest1" in the list and returns the chat window it opens. */
    static ChatActivity openChat(ConsultationActivity list) {
        ListView rows = list.findViewById(R.id.list);
        // No real layout pass runs, so populateItems makes the ListView create its child rows
        // before one is tapped.
        shadowOf(rows).populateItems();
        // guest1, the only visitor, sits at position 1, after the list's first row.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent chat = shadowOf(list).getNextStartedActivity();
        // Checking the class first makes a tap that opens another screen fail here rather than
        // inside buildActivity.
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    /** The text view of the chat window's i-th message row, oldest first. */
    private static TextView shownRow(ChatActivity chat, int i) {
        ListView rows = chat.findViewById(R.id.chatListView);
        // Adapter position 0 is not a message, so message i is at i + 1. A null convertView builds
        // a fresh row from the current data each time.
        View row = rows.getAdapter().getView(i + 1, null, rows);
        return row.findViewById(R.id.tv_chatcontent) != null ? row.findViewById(R.id.tv_chatcontent) : row.findViewById(R.id.sdk_tv_chatcontent);
    }

    /** The texts of the chat window's message rows, oldest first. */
    private static String[] shownTexts(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.chatListView);
        // Example: an adapter count of 21 gives 20 message texts.
        String[] texts = new String[rows.getAdapter().getCount() - 1];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = shownRow(chat, i).getText().toString();
        }
        return texts;
    }

    @Test
    public void openingAChatShowsTheVisitorAndEarlierMessages() throws Exception {
        // Stored before the chat opens, so the window has to load it as an earlier message.
        assertTrue(server.visitorSays("guest1", "Visitor One", "hello, anyone there?"));
        Host.waitFor(() -> stored("guest1") == 1);
        ChatActivity chat = openChat(list);
        assertEquals("Visitor One", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
        assertEquals("hello, anyone there?", shownTexts(chat)[0]);
    }

    @Test
    public void aSentTextShowsAndReachesTheVisitorButAnEmptyOneIsNot() throws Exception {
        ChatActivity chat = openChat(list);
        EditText input = chat.findViewById(R.id.et_sendmessage);
        // A text of spaces only is rejected with the error toast, and nothing should reach the
        // visitor.
        input.setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.xn_toast_errorinput), ShadowToast.getTextOfLatestToast());
        input.setText("Hello, how can I help?");
        chat.findViewById(R.id.btn_send).performClick();
        // The inbox wait comes first so the text's arrival at the server is checked apart from its
        // display.
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 1);
        assertEquals("Hello, how can I help?", server.getVisitorInbox("guest1").get(0));
        Host.waitFor(() -> shownTexts(chat).length == 1);
        assertEquals("Hello, how can I help?", shownTexts(chat)[0]);
        // The input is cleared once the text is sent.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aVisitorsTextShowsWhileTheChatIsOpenAndOnlyInTheirChat() throws Exception {
        ChatActivity chat = openChat(list);
        // guest2's text goes out first. Waiting until it is stored proves it was handled, yet
        // guest1's window shows only guest1's own text.
        server.visitorSays("guest2", "Visitor Two", "Anyone there?");
        server.visitorSays("guest1", "Visitor One", "Is this in stock?");
        Host.waitFor(() -> shownTexts(chat).length == 1 && stored("guest2") == 1);
        assertEquals("Is this in stock?", shownTexts(chat)[0]);
    }

    @Test
    public void anEmoticonFromThePanelIsSentAndShown() throws Exception {
        ChatActivity chat = openChat(list);
        // btn_face opens the panel, and the wait lasts until the panel is visible.
        chat.findViewById(R.id.btn_face).performClick();
        Host.waitFor(() -> chat.findViewById(R.id.ll_facechoose).getVisibility() == View.VISIBLE);
        ViewGroup pager = chat.findViewById(R.id.vp_contains);
        GridView faces = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each GridView found overwrites the last one, so faces ends up as the last grid in
            // the pager.
            faces = pager.getChildAt(i) instanceof GridView ? (GridView) pager.getChildAt(i) : faces;
        }
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        EditText input = chat.findViewById(R.id.et_sendmessage);
        assertEquals("[微笑] ", input.getText().toString());
        // "[微笑]" is four characters, so one ImageSpan over 0 to 4 means the code shows as a single
        // image.
        assertEquals(1, input.getText().getSpans(0, 4, ImageSpan.class).length);
        chat.findViewById(R.id.btn_send).performClick();
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 1 && shownTexts(chat).length == 1);
        // The visitor gets the plain code text, while the row shows it as an image span.
        assertEquals("[微笑] ", server.getVisitorInbox("guest1").get(0));
        assertEquals(1, ((Spanned) shownRow(chat, 0).getText()).getSpans(0, 4, ImageSpan.class).length);

        input.setText("ok   ");
        // The cursor sits at the end of "ok   ", which is five characters.
        input.setSelection(5);
        int delete = faces.getAdapter().getCount() - 1;
        // The grid's last item is the delete key; it removes one character before the cursor, so
        // five characters become the four in "ok  ".
        faces.performItemClick(faces.getAdapter().getView(delete, null, faces), delete, 0);
        assertEquals("ok  ", input.getText().toString());
    }

    /** The panel's pager moves to the page asked for with swiping on, as it does with swiping off. */
    @Test
    public void thePanelPagerMovesToAPageWithSwipingOn() {
        MyViewPager pager = new MyViewPager(list);
        pager.setAdapter(new ViewPagerAdapter(new ArrayList<>(Arrays.asList(new View(list), new View(list), new View(list)))));
        // Measured and laid out at 100x100, so each page is 100 pixels wide.
        pager.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 100, 100);
        pager.setSwipeEnabled(true);
        pager.setCurrentItem(2, false);
        // setCurrentItem(2, false) jumps without animation, so the scroll is page 2 times 100 =
        // 200.
        assertEquals(200, pager.getScrollX());
    }

    /** A link card the visitor sent shows as a card in the chat window. */
    @Test
    public void aVisitorsLinkCardShowsAsACard() throws Exception {
        ChatActivity chat = openChat(list);
        LinkMessage card = new LinkMessage();
        card.userId = "guest1";
        card.title = "Order 42";
        card.url = "http://127.0.0.1:18080/order?id=42";
        // The card is added straight to the session's list without going through the server;
        // getView reads that list, so no change notice is needed.
        chat.session.messageList.add(card);
        ListView rows = chat.findViewById(R.id.chatListView);
        // Position 1 is message index 0, the card.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Order 42", ((TextView) row.findViewById(R.id.cardTitle)).getText().toString());
    }

    @Test
    public void pullingTheListDownLoadsOlderHistory() throws Exception {
        for (int i = 0; i < 25; i++) {
            server.visitorSays("guest1", "Visitor One", "message " + i);
        }
        // All 25 must be stored before the chat opens, so the window loads them from the database.
        Host.waitFor(() -> stored("guest1") == 25);
        ChatActivity chat = openChat(list);
        assertEquals(20, shownTexts(chat).length);
        // The window opens with the newest 20, so the first shown is message 25 - 20 = 5.
        assertEquals("message 5", shownTexts(chat)[0]);
        ListView rows = chat.findViewById(R.id.chatListView);
        rows.setSelection(0);
        // Idling applies the selection, so the list is at its top before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // A drag from y 10 down to 700, in 23 moves from 40 in steps of 30, pulls the top of the
        // list down and asks for older history.
        for (int y = 40; y <= 700; y += 30) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 700, 0));
        Host.waitFor(() -> shownTexts(chat).length == 25);
        // The 5 older messages are added above, which makes 25 and starts with message 0.
        assertEquals("message 0", shownTexts(chat)[0]);
    }

    @Test
    public void aMessagesLinkOpensInTheInAppBrowserAndItsTextIsCopiedByLongPress() throws Exception {
        ChatActivity chat = openChat(list);
        String url = "http://127.0.0.1:18080/track?id=42";
        server.visitorSays("guest1", "Visitor One", "Your parcel: " + url);
        Host.waitFor(() -> shownTexts(chat).length == 1);
        ListView rows = chat.findViewById(R.id.chatListView);
        // Real child views are needed here because the span's onClick and the long press act on a
        // laid-out TextView.
        shadowOf(rows).populateItems();
        TextView text = rows.getChildAt(1).findViewById(R.id.tv_chatcontent);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent open = shadowOf(chat).getNextStartedActivity();
        XNExplorerActivity browser = Robolectric.buildActivity(XNExplorerActivity.class, open).setup().get();
        WebView page = browser.findViewById(R.id.wv_xn_explorer);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The shadow WebView keeps no history of its own, so entries are pushed by hand for back
        // and forward to move between.
        shadowOf(page).pushEntryToHistory(url);
        // A link followed inside the page loads in the same WebView, so it becomes the last loaded
        // URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url + "&step=2");
        assertEquals(url + "&step=2", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(url + "&step=2");
        // iv_explorer_back2 goes back one entry and iv_explorer_go2 forward one; rl_explorer_back
        // finishes the browser.
        browser.findViewById(R.id.iv_explorer_back2).performClick();
        assertEquals(url, page.getOriginalUrl());
        browser.findViewById(R.id.iv_explorer_go2).performClick();
        assertEquals(url + "&step=2", page.getOriginalUrl());
        browser.findViewById(R.id.rl_explorer_back).performClick();
        assertTrue(browser.isFinishing());

        // The long press works on the chat row's text view after the browser is gone, and its
        // popup's copy button copies the whole message.
        text.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_copytext).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Your parcel: " + url, clipboard.getText().toString());
    }

    @Test
    public void savingAChatSessionAgainClosesTheLookupsCursor() {
        // A DatabaseHelper built for this test with only the chatSessionsInfo table, apart from
        // the app's own database.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "sessions", 1,
                new String[] {"create table chatSessionsInfo(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))"},
                new String[] {"chatSessionsInfo"});
        List<Cursor> cursors = ConsultationTest.cursorsOf(helper);
        ChatDatabase sessions = new ChatDatabase(helper);
        sessions.saveChatSession("guest1", "{}");
        // The second save for guest1 replaces the first, so the load returns {"open":1}.
        sessions.saveChatSession("guest1", "{\"open\":1}");
        assertEquals("{\"open\":1}", sessions.loadChatSessions().get("guest1"));
        // Every cursor in the list collected from this helper must be closed after the two saves
        // and the load.
        assertTrue(cursors.stream().allMatch(Cursor::isClosed));
    }
}
