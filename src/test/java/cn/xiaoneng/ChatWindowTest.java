/*
 * Tests of the chat window's close, end bar, unresponsive visitor, title and resend, against
 * StandInServer. Each test logs in through ChatTest.visitorList, lets guest1 write so a chat
 * session exists, and opens that chat. chatId is kept for the payloads the server should receive.
 * The helpers read dialogs, message rows and stored send statuses.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.message.BaseMessage;
import standin.StandInServer;

/** The chat window's close, end, unresponsive visitor, title and resend, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest {
    private StandInServer server;
    private ConsultationActivity list;
    private ChatActivity chat;
    private String chatId;

    /** Logs in and opens the chat that visitor "guest1" started by writing. */
    @Before
    public void openAChat() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        list = ChatTest.visitorList(server);
        // visitorWrites starts a session, and the wait for its session id comes before opening, so
        // getCurrentChatId has a chat to return.
        server.visitorWrites("guest1", "hello");
        Host.waitFor(() -> ConsultationActivity.consultManager.chatConfigs.get(0).getSessionId() != null);
        chat = ChatTest.openChat(list);
        chatId = ChatControllerImpl.getInstance().getCurrentChatId();
    }

    @After
    public void stopServer() {
        AppUtil.closeAppResources();
        server.stop();
    }

    private TextView title() {
        return chat.findViewById(R.id.title_text);
    }

    /** Confirms the dialog shown last. */
    private static void confirm() {
        // Must follow the click that showed the dialog, because it acts on the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_toconfirm).performClick();
    }

    /** The i-th message row of the chat window (0 the oldest). */
    private View row(int i) {
        ListView rows = chat.findViewById(R.id.chatListView);
        // Position i + 1, since adapter position 0 is not a message.
        return rows.getAdapter().getView(i + 1, null, rows);
    }

    private static int sendStatus(int i) {
        List<?> messages = ClientManager.getInstance().chatDb.loadMessages("guest1");
        // Returns -1 while message i is not stored yet, so a wait on a status cannot fail on a
        // short list.
        return messages == null || messages.size() <= i ? -1 : ((BaseMessage) messages.get(i)).sendStatus;
    }

    @Test
    public void theCloseButtonAsksWhileTheVisitorIsInTheChatThenClosesItAtTheServer() throws Exception {
        chat.findViewById(R.id.tv_chat_close).performClick();
        // While the visitor is in the chat, closing first asks in a dialog and the window stays
        // open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(chat.isFinishing());
        confirm();
        Host.waitFor(() -> server.getChatReceived("remoteCloseChat").size() == 1);
        // The close reaches the server as [agent, chat id].
        assertEquals("[\"" + ChatTest.AGENT + "\",\"" + chatId + "\"]", server.getChatReceived("remoteCloseChat").get(0));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void theEndBarEndsTheChatOrEndsAndClosesItAndTheCloseButtonWaitsForIt() throws Exception {
        View bar = chat.findViewById(R.id.ll_chat_end);
        server.endChat("guest1", "e1");
        Host.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // Dialog counts are compared, since a dialog shown earlier may still be the latest.
        int dialogs = ShadowDialog.getShownDialogs().size();
        chat.findViewById(R.id.tv_chat_close).performClick();
        // While the end bar is up, the close button shows no dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        chat.findViewById(R.id.btn_chat_end).performClick();
        Host.waitFor(() -> server.getChatReceived("remoteChatEvent").size() == 1);
        // The end event carries the end id the server sent ("e1"), and the field before it reads
        // "1" here and "2" at the second end.
        assertEquals("[\"" + ChatTest.AGENT + "\",\"" + chatId + "\",\"56\",\"1\",\"e1\"]", server.getChatReceived("remoteChatEvent").get(0));
        assertEquals(View.GONE, bar.getVisibility());
        // Ending alone hides the bar and keeps the window open.
        assertFalse(chat.isFinishing());

        server.endChat("guest1", "e2");
        Host.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.btn_chat_end_close).performClick();
        // End-and-close sends both the end event and the close, then finishes the window.
        Host.waitFor(() -> server.getChatReceived("remoteChatEvent").size() == 2 && server.getChatReceived("remoteCloseChat").size() == 1);
        assertEquals("[\"" + ChatTest.AGENT + "\",\"" + chatId + "\",\"56\",\"2\",\"e2\"]", server.getChatReceived("remoteChatEvent").get(1));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void anUnresponsiveVisitorIsCancelledAndMarkedOnlineWhenBack() throws Exception {
        View remove = chat.findViewById(R.id.tv_remove_visitor);
        server.visitorState("guest1", 0);
        // State 0 from the server shows the remove control.
        Host.waitFor(() -> remove.getVisibility() == View.VISIBLE);
        remove.performClick();
        confirm();
        // The control hides as soon as the dialog is confirmed, before the server answers.
        assertEquals(View.GONE, remove.getVisibility());
        Host.waitFor(() -> server.getReceived("remoteRequestUserManager").size() == 1 && ConsultationActivity.consultManager.chatConfigs.isEmpty());
        // The cancel request ends with 0,0 and the visitor id, and the visitor leaves the list.
        assertTrue(server.getReceived("remoteRequestUserManager").get(0).endsWith(",0,0,\"guest1\"]"));

        int dialogs = ShadowDialog.getShownDialogs().size();
        server.visitorState("guest1", 1);
        // When the visitor's state comes back as 1, a new dialog is shown, and confirming it sends
        // a request ending with 1,0.
        Host.waitFor(() -> ShadowDialog.getShownDialogs().size() == dialogs + 1);
        confirm();
        Host.waitFor(() -> server.getReceived("remoteRequestUserManager").size() == 2);
        assertTrue(server.getReceived("remoteRequestUserManager").get(1).endsWith(",1,0,\"guest1\"]"));
    }

    @Test
    public void theTitleFollowsWhoJoinsOrLeavesAndALongPressShowsTheVersion() throws Exception {
        // A long press swaps the title for text ending in ":" plus the client version, and a
        // second one restores the visitor's name.
        title().performLongClick();
        assertTrue(title().getText().toString().endsWith(":" + ClientManager.getInstance().version));
        title().performLongClick();
        assertEquals("Visitor One", title().getText().toString());

        server.chatParticipant("guest1", "guest2", "Visitor Two", true);
        Host.waitFor(() -> "Visitor Two".equals(title().getText().toString()));
        server.chatParticipant("guest1", "guest2", "Visitor Two", false);
        // A participant who joins takes the title, and when they leave the title keeps their name
        // with the "（已离开）" suffix.
        Host.waitFor(() -> "Visitor Two（已离开）".equals(title().getText().toString()));
    }

    @Test
    public void aLeaveKeepsTheTitleWhileAVisitorStaysAndAfterTheLastTheCloseButtonDoesNotAsk() throws Exception {
        server.chatParticipant("guest1", "kf_123_ISME9754_guest9", "Visitor Nine", true);
        server.chatParticipant("guest1", "guest2", "Visitor Two", true);
        server.chatParticipant("guest1", "guest2", "Visitor Two", false);
        server.visitorSays("guest1", "Visitor One", "still here");
        // The later message is the sign the participant events before it were delivered, and
        // idling the main looper lets them be handled before the title is read.
        Host.waitFor(() -> ChatTest.stored("guest1") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // guest9 is still in the chat, so guest2's leave does not change the title.
        assertEquals("Visitor Two", title().getText().toString());

        server.chatParticipant("guest1", "kf_123_ISME9754_guest9", "Visitor Nine", false);
        Host.waitFor(() -> "Visitor Nine（已离开）".equals(title().getText().toString()));
        int dialogs = ShadowDialog.getShownDialogs().size();
        chat.findViewById(R.id.tv_chat_close).performClick();
        // After the last participant leaves, the close button shows no dialog and closes straight
        // away at the server.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        Host.waitFor(() -> server.getChatReceived("remoteCloseChat").size() == 1);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aFailedTextAndAFailedPictureAreSentAgainFromTheirFailedIcon() throws Exception {
        // The server is down, so both sends below fail.
        server.stop();
        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("Are you still there?");
        chat.findViewById(R.id.btn_send).performClick();
        // Status 3 is what the text reaches while the server is down.
        Host.waitFor(() -> sendStatus(0) == 3);
        byte[] picture = {4, 3, 2, 1};
        Uri uri = Uri.parse("content://media/external/images/media/9");
        // The album's pick resolves to this URI, and the registered stream gives the app these
        // four bytes as the picture.
        shadowOf(chat.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        chat.findViewById(R.id.btn_plus).performClick();
        ViewGroup pager = chat.findViewById(R.id.vp_contains);
        GridView items = null;
        for (int c = 0; c < pager.getChildCount(); c++) {
            // Unlike the emoticon test, the first GridView in the pager is taken.
            items = items == null && pager.getChildAt(c) instanceof GridView ? (GridView) pager.getChildAt(c) : items;
        }
        items.getAdapter().getView(0, null, items).findViewById(R.id.messageFunctionBtn).performClick();
        ShowAlbumActivity album = Robolectric.buildActivity(ShowAlbumActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The album starts a picker for a result, and the test answers it with RESULT_OK and the
        // registered URI.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        Host.waitFor(() -> sendStatus(1) == 3);
        // Text rows show the failed icon iv_rt_false, and picture rows show iv_ri_falsei.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_rt_false).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_ri_falsei).getVisibility());

        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        // The resend only works once the app has rejoined the restarted server's chat channel.
        Host.waitFor(() -> server.isOnChat(ChatTest.AGENT));
        row(0).findViewById(R.id.iv_rt_false).performClick();
        row(1).findViewById(R.id.iv_ri_falsei).performClick();
        // Status 2 is what the resent picture reaches once the server has it.
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 2 && sendStatus(1) == 2);
        List<String> inbox = server.getVisitorInbox("guest1");
        assertTrue(inbox.contains("Are you still there?"));
        // The picture reaches the inbox as a link, and the order of the two entries is not fixed,
        // so the entry starting with "http" is the one whose uploaded bytes are compared.
        assertArrayEquals(picture, server.getFile(inbox.get(inbox.get(0).startsWith("http") ? 0 : 1)));
    }
}
