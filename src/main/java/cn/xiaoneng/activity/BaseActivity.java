/*
 * Base activity that registers itself as the chat controller's event and status listener, and
 * holds the application's current-activity slot while it is resumed. Most chat callbacks become
 * handler messages for the consultation screen. Each one builds a Bundle with guestuserid plus
 * keys of its own and posts it to ConsultationActivity.consultManager with a fixed what code, so
 * that handler must exist before any of these callbacks fires. Several hooks are empty defaults.
 * The ringtone loaded in onCreate is played for non-silent login results.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.callback.ChatEventListener;
import cn.xiaoneng.callback.ChatStatusListener;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.R;
import analytics.stats.agent.StatsAgent;

public class BaseActivity extends Activity implements ChatEventListener, ChatStatusListener {
    Ringtone notificationRingtone = null;
    /**
     * Set to this activity in onCreate; onSystemNotice starts its screens through it.
     */
    protected Context context = null;

    /**
     * Clears the slot only if it still points to this activity. A later activity that registered
     * itself in its own onResume therefore keeps the slot when this one pauses or is destroyed.
     */
    private void unregisterActivity() {
        if (this.equals(XNApplication.instance.getCurrentActivity())) {
            XNApplication.instance.setCurrentActivity(null);
        }

    }

    /**
     * Empty in this class, as is onBaseStop; a subclass supplies any behavior.
     */
    public void onBaseReady() {
    }

    public void onBaseStop() {
    }

    /**
     * Returns false here, as does isVisitorWaiting, so an activity that does not override them
     * reports no active session and no waiting visitor.
     */
    public boolean isSessionActive() {
        return false;
    }

    public boolean isVisitorWaiting() {
        return false;
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onMessageReceived(int messageType, int messageStatus, String settingId, String settingName, String userId, String userName, String content, String extra) {
    }

    @Override
    public void onItemUpdate(String vistorId, int action) {
        Logger.log("BaseActivity # onRefuseVisitor # visitorid: " + vistorId + "; action: " + action);
        // The user-manager request goes out over the T2D connection first, with action before the
        // visitor id, and only then is the consultation screen told.
        T2DConnectionManager.getInstance().requestUserManager(action, vistorId);
        // Message.obtain takes a pooled Message; the bundle carries guestuserid and action under
        // what 107.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("guestuserid", vistorId);
        bundle.putInt("action", action);
        message.setData(bundle);
        message.what = 107;
        // consultManager is a static field, so this post reaches the same handler whichever
        // subclass received the callback.
        ConsultationActivity.consultManager.sendMessage(message);
    }

    @Override
    public void onUserInfo(String userId, String userName) {
    }

    @Override
    public void onRecordChanged(String settingId, String settingName, int action) {
        Logger.log("BaseActivity # onInvitationResponse # setttingid: " + settingId + "; settingname: " + settingName + "; action: " + action);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // The setting id and name travel under the same guestuserid and guestusername keys that
        // the other callbacks use; posted with what 111.
        bundle.putString("guestuserid", settingId);
        bundle.putString("guestusername", settingName);
        bundle.putInt("action", action);
        message.setData(bundle);
        message.what = 111;
        ConsultationActivity.consultManager.sendMessage(message);
    }

    @Override
    public void onEventLog(String settingId, String settingName, String source, int deviceType) {
        Logger.log("BaseActivity # onDeviceType # settingid: " + settingId + "; settingname: " + settingName + "; source: " + source + "; deviceType: " + deviceType);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("guestuserid", settingId);
        bundle.putString("guestusername", settingName);
        // Adds source and devicetype to the usual id and name keys; posted with what 106.
        bundle.putString("source", source);
        bundle.putInt("devicetype", deviceType);
        message.setData(bundle);
        message.what = 106;
        ConsultationActivity.consultManager.sendMessage(message);
    }

    @Override
    public void onTransferEvent(String settingId, String settingName, String source, String content, int messageCount) {
        Logger.log("BaseActivity # onUnReadMsg # settingid: " + settingId + "; settingname: " + settingName + "; messagecount: " + messageCount);
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("guestuserid", settingId);
        bundle.putString("guestusername", settingName);
        // Only the message count is forwarded beside the id and name; source and content are not
        // put in the bundle. Posted with what 102.
        bundle.putInt("msgcount", messageCount);
        message.setData(bundle);
        message.what = 102;
        ConsultationActivity.consultManager.sendMessage(message);
    }

    @Override
    public void onLoginResult(boolean silent, String settingId, String settingName, String userName, String lastMessage, long messageTime) {
        Logger.log("BaseActivity # onLastMsg # settingid: " + settingId + "; lastmsgcontent: " + lastMessage + "; msgtime: " + messageTime);
        // A non-silent result plays the sound before the handler is told. The ringtone is created
        // in onCreate, so this relies on onCreate having run.
        if (!silent) {
            notificationRingtone.play();
        }

        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("guestuserid", settingId);
        bundle.putString("latestmessage", lastMessage);
        // The time goes in as a long under msgtime, next to latestmessage; posted with what 101.
        bundle.putLong("msgtime", messageTime);
        message.setData(bundle);
        message.what = 101;
        ConsultationActivity.consultManager.sendMessage(message);
    }

    @Override
    public void onErrorCode(int errorCode) {
        // Only records the code in GlobalParams.lastAppStatus; nothing is shown.
        GlobalParams.lastAppStatus = errorCode;
    }

    @Override
    public void onSystemNotice(String noticeType, String noticeMessage) {
        // The notice is matched against two localized strings, so the comparison follows the
        // device language; any other text is ignored.
        String orderStatusUpdate = this.getApplicationContext().getResources().getString(R.string.xn_sdk_txt_order_status_update);
        String messageSend = this.getApplicationContext().getResources().getString(R.string.xn_sdk_txt_message_send);
        Intent mIntent;
        // noticeMessage must not be null, since equals is called on it; the first match wins.
        if(noticeMessage.equals(orderStatusUpdate)){
            mIntent = new Intent(context, ConsultationSumActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }else if(noticeMessage.equals(messageSend)){
            mIntent = new Intent(context, PhraseBookActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // This runs on every create: the controller is disabled, then handed this activity as both
        // event and status listener, so the activity created most recently is the one it was
        // handed last.
        ChatControllerProvider.getInstance().setEnabled(false);
        ChatControllerProvider.getInstance().setEventListener(this);
        ChatControllerProvider.getInstance().setStatusListener(this);
        // The sound is resolved once here from a resource URI inside this package, and
        // onLoginResult reuses it.
        this.notificationRingtone = RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + this.getPackageName() + "/2131034113"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If onPause already cleared the slot, this call changes nothing, because
        // unregisterActivity checks identity first.
        this.unregisterActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterActivity();
        // Pairs with the StatsAgent.onResume call in onResume.
        StatsAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume claims the slot and each pause releases it, so only the foreground activity
        // stays registered.
        XNApplication.instance.setCurrentActivity(this);
        StatsAgent.onResume(this);
    }
}
