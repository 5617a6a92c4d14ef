/*
 * Opens a visitor's chat from the consultation list, has the server report that no agent is
 * online, and fills in the leave-message form that the status bar opens. The form's fields follow
 * the site's leave-message settings, which are set on the server first. The test then walks
 * through the form's checks, one failing field at a time, until the message reaches the server.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.leavemsg.AppUtil;
import standin.StandInServer;

/** The visitor's leave-message form, from the chat status bar when no agent is online. */
@RunWith(RobolectricTestRunner.class)
public class VisitorLeaveMsgTest {
    private StandInServer server;

    @After
    public void stopServer() {
        AppUtil.closeAppResources();
        server.stop();
    }

    /** Types into the form's field and taps submit; the tip it shows, if any. */
    private static String submit(LeaveMsgActivity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
        // Earlier toasts are cleared first, so a submit that shows no toast returns null rather
        // than an older tip.
        ShadowToast.reset();
        form.findViewById(R.id.sdk_leave_finish).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aVisitorLeavesAMessageFromTheFormTheSettingsAskFor() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_HTTP_PORT, StandInServer.DEFAULT_MQTT_PORT);
        server.setLeaveMessageField("kf_123", "姓名", 0, 0);
        // With the name field set by 0, 0 and the phone field by 1, 1, the form below hides
        // tv_name and shows tv_phone.
        server.setLeaveMessageField("kf_123", "电话", 1, 1);
        ConsultationActivity list = ChatTest.visitorList(server);
        server.visitorWrites("guest1", "hello");
        // Waits until the visitor's first message has given the chat config a session id, then
        // opens its row.
        Host.waitFor(() -> ConsultationActivity.consultManager.chatConfigs.get(0).getSessionId() != null);
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Host.waitFor(() -> ChatControllerImpl.getInstance().getCurrentSession().formFields != null);

        // no agent online: the status bar offers the form
        server.chatStatus("guest1", 3, 0);
        TextView status = chat.findViewById(R.id.tv_chat_status);
        Host.waitFor(() -> chat.findViewById(R.id.rl_chat_status).getVisibility() == View.VISIBLE);
        assertEquals("客服不在线    点击留言！", status.getText().toString());
        status.performClick();
        Intent formIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LeaveMsgActivity.class.getName(), formIntent.getComponent().getClassName());
        LeaveMsgActivity form = Robolectric.buildActivity(LeaveMsgActivity.class, formIntent).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_leavemsg).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_name).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_phone).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_email).getVisibility());

        assertEquals(form.getString(R.string.xn_tt_leavemsgtip_content), submit(form, R.id.tv_leavemsg, ""));
        assertEquals(form.getString(R.string.xn_tt_leavemsgtip_phone), submit(form, R.id.tv_leavemsg, "Please call me back"));
        assertEquals(form.getString(R.string.xn_tt_leavemsgtip_email), submit(form, R.id.tv_phone, "12345"));
        assertEquals(form.getString(R.string.xn_tt_leavemsgtip_truephone), submit(form, R.id.tv_email, "me@example"));
        assertEquals(form.getString(R.string.xn_tt_leavemsgtip_trueemail), submit(form, R.id.tv_phone, "13800000000"));
        submit(form, R.id.tv_email, "me@example.com");
        // A sent form finishes the screen and puts one message for kf_123 on the server.
        Host.waitFor(() -> server.getLeaveMessages("kf_123").size() == 1 && form.isFinishing());
        JSONObject left = new JSONObject(server.getLeaveMessages("kf_123").get(0));
        assertEquals("Please call me back", left.getString("message"));
        assertEquals("13800000000", left.getString("phone"));
        assertEquals("me@example.com", left.getString("email"));
        assertEquals("guest1", left.getString("userid"));
        // isread is matched in the raw text because it is sent as the string "0".
        assertTrue(server.getLeaveMessages("kf_123").get(0).contains("\"isread\":\"0\""));
    }
}
