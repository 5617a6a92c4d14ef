/*
 * Exercises the chat screens that send ratings, phrases and consultation summaries, checking what
 * the StandInServer records. Setup logs in, waits until this login's consult-type XML (named by
 * the user token) has content, and then opens the chat with guest1, so the screens have their
 * phrases and types. Ratings are tested both from ValuationActivity and from the panel a
 * ChatAdapter draws, including that a second submission only shows a toast. The adapter tests bind
 * rows directly and hand views back for reuse to check recycling. tapPlusItem drives the plus menu
 * by item title and returns the intent it starts.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.ConsultationSumActivity;
import cn.xiaoneng.activity.PhraseBookActivity;
import cn.xiaoneng.activity.ShowAlbumActivity;
import cn.xiaoneng.activity.ShowCameraActivity;
import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.adapter.ChatAdapter;
import cn.xiaoneng.adapter.ExpandableGroupAdapter;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.util2.GlobalParams;
import standin.StandInServer;

/** Rating a chat, the phrase book, the consultation summary and the plus menu of the chat window, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Started before every test on the default ports and stopped after it.
     */
    private StandInServer server;
    /**
     * The open chat with guest1, shared by the test and tapPlusItem.
     */
    private ChatActivity chat;

    /** Logs in, waits for the phrase and consult-type files of the login, and opens the chat with visitor "guest1". */
    @Before
    public void openAChat() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        ConsultationActivity list = ChatTest.visitorList(server);
        // The consult-type file of this login must have content before the chat opens.
        Host.waitFor(() -> new File(GlobalParams.externalDir + "consulttype/" + GlobalParams.loginUser.userToken + ".xml").length() > 0);
        chat = ChatTest.openChat(list);
    }

    @After
    public void stopServer() {
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Opens the plus menu and taps its item with this title; returns the screen it starts. */
    private Intent tapPlusItem(String title) throws Exception {
        chat.findViewById(R.id.btn_plus).performClick();
        ViewGroup pager = chat.findViewById(R.id.vp_contains);
        GridView[] items = new GridView[1];
        // The pager's GridView may appear only after the click is processed, so the search repeats
        // until one is found. Each pass keeps the last GridView child.
        Host.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                items[0] = pager.getChildAt(i) instanceof GridView ? (GridView) pager.getChildAt(i) : items[0];
            }
            return items[0] != null;
        });
        // Every item whose title text equals title gets its button clicked. The row views are
        // built fresh from the adapter.
        for (int i = 0; i < items[0].getAdapter().getCount(); i++) {
            View item = items[0].getAdapter().getView(i, null, items[0]);
            if (title.equals(((TextView) item.findViewById(R.id.messageFunctionName)).getText().toString())) {
                item.findViewById(R.id.messageFunctionBtn).performClick();
            }
        }
        // The shadow only records the started intent and does not launch that screen.
        return shadowOf(chat).getNextStartedActivity();
    }

    /** The screen is the visitor's side's (plus menu model 0, 评价); the agent's window uses model 1, so it is opened as that item would. */
    @Test
    public void aRatingFromTheRatingScreenReachesTheVisitorOnce() throws Exception {
        // The rating screen reads the session's hint when it is built, so the test waits for the
        // server's hint to arrive first.
        Host.waitFor(() -> "请留下您的建议".equals(chat.session.valuationHint));
        Intent rate = new Intent(chat, ValuationActivity.class);
        ValuationActivity rating = Robolectric.buildActivity(ValuationActivity.class, rate).setup().get();
        assertEquals("请留下您的建议", ((EditText) rating.findViewById(R.id.sdk_support2)).getHint().toString());
        // Chooses unsatisfied and solving, plus a comment with spaces around it.
        rating.findViewById(R.id.rl_unsatisfied).performClick();
        rating.findViewById(R.id.rl_solving).performClick();
        ((EditText) rating.findViewById(R.id.sdk_support2)).setText(" slow answers ");
        rating.findViewById(R.id.valuation_submit).performClick();
        assertTrue(rating.isFinishing());
        Host.waitFor(() -> server.getVisitorRatings("guest1").size() == 1);
        // The server records the rating as "2,20,slow answers", without the comment's surrounding
        // spaces.
        assertEquals("2,20,slow answers", server.getVisitorRatings("guest1").get(0));

        // A second screen from the same intent: submitting again must only show the already-posted
        // toast.
        ValuationActivity again = Robolectric.buildActivity(ValuationActivity.class, rate).setup().get();
        again.findViewById(R.id.valuation_submit).performClick();
        assertEquals(again.getString(R.string.xn_valuationtip_hasposted), ShadowToast.getTextOfLatestToast());
        // Gives a stray second submission time to reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.getVisitorRatings("guest1").size());
    }

    /** The chat start's request of the rating settings, answered with a hint that holds an address. */
    @Test
    public void aRatingHintWithAnAtSignIsKeptWhole() throws Exception {
        // The server's rating settings now carry a hint that contains an at sign.
        server.setEvaluationSettings(true, "或写信到 kf@example.com");
        // Asks for the settings again so that the new hint is delivered to this chat.
        MessageSender.getInstance().requestEvaluationSettings("guest1");
        // The whole hint, including the text after the at sign, must reach the session.
        Host.waitFor(() -> "或写信到 kf@example.com".equals(chat.session.valuationHint));
    }

    /** The panel shows on the visitor's side of a chat (chatType 0); the agent's window (chatType 1) never shows it. */
    @Test
    public void aRatingFromTheInChatPanelReachesTheVisitorOnce() throws Exception {
        // A separate adapter over the chat's session, whose rows are built into a detached
        // ListView.
        ChatAdapter rows = new ChatAdapter(chat, chat.session, 0);
        ListView list = new ListView(chat);
        // Two invitations in turn. The second pass must not send another rating.
        for (int i = 0; i < 2; i++) {
            EvaluateMessage invite = new EvaluateMessage();
            invite.msgType = 5;
            invite.extraType = 517;
            invite.msgId = "invite" + i;
            chat.session.messageList.add(invite);
            View panel = rows.getView(rows.getCount() - 1, null, list);
            panel.findViewById(R.id.rl_unsatisfied).performClick();
            // The last row is built again after the unsatisfied choice, and the next clicks go to
            // that new view.
            panel = rows.getView(rows.getCount() - 1, null, list);
            panel.findViewById(R.id.rl_solving).performClick();
            ((EditText) panel.findViewById(R.id.sdk_support2)).setText("slow answers");
            panel.findViewById(R.id.valuation_submit).performClick();
            // On the second pass the count is already 1, so this returns at once. The checks below
            // catch a late second rating.
            Host.waitFor(() -> server.getVisitorRatings("guest1").size() == 1);
        }
        assertEquals("2,20,slow answers", server.getVisitorRatings("guest1").get(0));
        assertEquals(chat.getString(R.string.xn_valuationtip_hasposted), ShadowToast.getTextOfLatestToast());
        // Gives a stray second rating time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.getVisitorRatings("guest1").size());
    }

    /** A list hands a row view on only to a row of the same view type; a panel bound again draws its own score. */
    @Test
    public void ratingPanelsAndRatingNoticesKeepTheirOwnRows() throws Exception {
        ChatAdapter rows = new ChatAdapter(chat, chat.session, 0);
        ListView list = new ListView(chat);
        // Panel, notice, panel: the messages are added with extra types 517, 51 and 517.
        for (int extraType : new int[] {517, 51, 517}) {
            EvaluateMessage m = new EvaluateMessage();
            m.msgType = 5;
            m.extraType = extraType;
            chat.session.messageList.add(m);
        }
        int first = rows.getCount() - 3;
        View panel = rows.getView(first, null, list);
        // Hands the panel's view to the notice row only when the adapter reports the same view
        // type for both, as a ListView would; otherwise a new view is built. Either way the notice
        // text must show.
        View notice = rows.getView(first + 1, rows.getItemViewType(first + 1) == rows.getItemViewType(first) ? panel : null, list);
        assertEquals("您的评价邀请已成功发出", ((TextView) notice.findViewById(R.id.tv_systemmsg_text)).getText().toString());
        // The third row is bound with no view to reuse.
        rows.getView(first + 2, null, list);
        ((EvaluateMessage) rows.getItem(first)).evaluateScore = 4;
        // With a score set on the first message, rebinding that row into its own view must make
        // tv_satisfied visible.
        rows.getView(first, panel, list);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_satisfied).getVisibility());
    }

    /** In the consult types, a row that showed a label and is reused for a type group shows the group's count. */
    @Test
    public void aConsultTypeRowReusedForAGroupShowsItsCount() {
        ConsultLabel label = new ConsultLabel();
        label.setConsult("库存咨询");
        ConsultTypeGroup inner = new ConsultTypeGroup();
        inner.setGroupName("物流");
        inner.setGroups(new ArrayList());
        inner.setSubGroups(new ArrayList(Arrays.asList(label)));
        ConsultTypeGroup outer = new ConsultTypeGroup();
        outer.setGroups(new ArrayList(Arrays.asList(inner)));
        outer.setSubGroups(new ArrayList(Arrays.asList(label)));
        ExpandableGroupAdapter types = new ExpandableGroupAdapter(chat, new ArrayList(Arrays.asList(outer)));
        ExpandableListView parent = new ExpandableListView(chat);
        // The view built for child 1 is passed back as the view to reuse for child 0.
        View row = types.getChildView(0, 1, true, null, parent);
        types.getChildView(0, 0, false, row, parent);
        TextView count = row.findViewById(R.id.tv_group_title_child_count);
        // inner holds one label, so the count reads (1) and must be visible.
        assertEquals("(1)", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
    }

    @Test
    public void aPhraseTappedInThePhraseBookIsSentInTheChat() throws Exception {
        PhraseBookActivity book = Robolectric.buildActivity(PhraseBookActivity.class, tapPlusItem("常用语")).setup().get();
        ExpandableListView phrases = book.findViewById(R.id.phrase_list);
        // Creates the list's item views so that clicks by position reach them.
        shadowOf(phrases).populateItems();
        // Flat position 0 is the header of group 0, and clicking it expands the group.
        phrases.performItemClick(phrases.getChildAt(0), 0, 0);
        assertTrue(phrases.isGroupExpanded(0));
        // With group 0 expanded, flat position 1 is its first phrase. Clicking it sends the phrase
        // and closes the book.
        phrases.performItemClick(null, 1, 0);
        assertTrue(book.isFinishing());
        Host.waitFor(() -> server.getVisitorInbox("guest1").size() == 1);
        assertEquals("您好，请问有什么可以帮您？", server.getVisitorInbox("guest1").get(0));
    }

    @Test
    public void aConsultTypePickedInTheSummaryIsSubmittedAndTheScreenCloses() throws Exception {
        ConsultationSumActivity summary = Robolectric.buildActivity(ConsultationSumActivity.class, tapPlusItem("咨询总结")).setup().get();
        ExpandableListView types = summary.findViewById(R.id.expandableListViewId);
        // 售后's first row is its group 退换货, no type: tapping it submits nothing.
        types.expandGroup(1);
        // getPackedPositionForChild packs a group and child index, and getFlatListPosition turns
        // that into the list position performItemClick expects.
        types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertFalse(summary.isFinishing());
        types.expandGroup(0);
        // Child 1 of group 0 is a type, so tapping it submits the type and closes the screen.
        types.performItemClick(null, types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        assertTrue(summary.isFinishing());
        Host.waitFor(() -> server.getChatSummaries().size() == 1);
        Map<String, String> submitted = server.getChatSummaries().get(0);
        assertEquals("库存咨询", submitted.get("consulttype"));
        // The server records the picked type's name, its id and the agent's user id.
        assertEquals("1.2", submitted.get("consulttypeid"));
        assertEquals(ChatTest.AGENT, submitted.get("userid"));
    }

    @Test
    public void thePlusMenuOpensEachItemsScreen() throws Exception {
        // Each call opens the plus menu again, and the returned intent is checked by its target
        // class.
        assertEquals(ShowAlbumActivity.class.getName(), tapPlusItem("图片").getComponent().getClassName());
        assertEquals(ShowCameraActivity.class.getName(), tapPlusItem("拍照").getComponent().getClassName());
        assertEquals(PhraseBookActivity.class.getName(), tapPlusItem("常用语").getComponent().getClassName());
        assertEquals(ConsultationSumActivity.class.getName(), tapPlusItem("咨询总结").getComponent().getClassName());
    }
}
