/*
 * Ties the host-facing ChatController calls to the chat channel (MessageSender), the client state
 * (ClientManager) and the chat window. initSDK must come first: it stores the context, loads the
 * SDK config and registers this object with ChatManager. connect then logs in and opens the
 * channel. Each startChat picks the current chat id and, for the variants that name one, the
 * visitor. The sessions map holds one ChatSession per visitor id, created on first use together
 * with its message table. Channel callbacks find a session by its chat id and reach the chat
 * window only when that window shows that session.
 */
package cn.xiaoneng.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.xiaoneng.R;
import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.ChatFunction;
import cn.xiaoneng.api.ChatMessage;
import cn.xiaoneng.api.ConfigEvent;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.callback.ChatController;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.callback.ChatEventListener;
import cn.xiaoneng.callback.ChatStatusListener;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.init.SdkInitializer;
import cn.xiaoneng.leavemsg.LeaveMsgManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.util2.TransferData;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.HttpUtil;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat core behind ChatControllerProvider. SDK set-up and login go to ClientManager; the
 * listeners are the screen that registered last. Chats are kept per visitor, with their messages
 * in ClientManager's chat database, and the open chat window shows those of its visitor. It is
 * also the app's handler of a chat's end and of its visitor's state (ChatManager).
 */
public class ChatControllerImpl implements ChatController, ChatManager.FunctionHandler, ChatManager.ChatEndListener,
        ChatManager.VisitorHandler, ChatManager.StatusHandler {
    /**
     * Each registration replaces the previous listener, so only the last screen hears events.
     * notifyState, sendFunction and setVisitorState call these listeners directly and assume one
     * has been registered.
     */
    ChatEventListener eventListener = null;
    ChatStatusListener statusListener = null;
    /**
     * currentChatId follows every startChat, but visitorId changes only in the startChat calls
     * that name a visitor. close and resetLocalState clear the chat id but keep visitorId.
     */
    public String currentChatId = null;
    String settingId = null;
    String visitorId = null;
    public String visitorName = null;
    String visitorIcon = null;
    public String _siteid = null;
    /** The chat window on screen, or null. */
    public ChatActivity chatWindow = null;
    /**
     * getSession, findSession and onChatEnd hold this object's lock while using the map.
     */
    private Map sessions = new HashMap();
    /** Takes the rating settings of a chat ("<json>@<visitorId>", what 10) on the main thread. */
    public Handler evaluationHandler = new EvaluationHandler(this);

    public static ChatControllerImpl getInstance() {
        return (ChatControllerImpl) ChatControllerProvider.getInstance();
    }

    @Override
    public int initSDK(Context context, String siteId, String appKey, int platformType, int serverType) {
        ClientManager.getInstance().context = context;
        SdkInitializer.loadSdkConfig(context);
        _siteid = siteId;
        // From here on, ChatManager routes chat ends, agent visitor-state changes and status
        // notices to this object.
        ChatManager.getInstance().chatListener = this;
        ChatManager.getInstance().visitorHandler = this;
        ChatManager.getInstance().statusHandler = this;
        return ClientManager.getInstance().initParams(siteId, appKey, platformType, serverType);
    }

    @Override
    public int connect(String uid, String username, int userLevel) {
        // The channel is opened right after login with the tchatServer of GlobalParams.loginUser.
        // The return value is login's, whatever the channel connect does.
        int result = ClientManager.getInstance().login(uid, username, userLevel, null);
        MessageSender.getInstance().connect(GlobalParams.loginUser.tchatServer);
        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {
        ClientManager.getInstance().enabled = enabled;
    }

    @Override
    public void setEventListener(ChatEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setStatusListener(ChatStatusListener listener) {
        statusListener = listener;
    }

    /**
     * Makes chatId the current chat of the given site.
     */
    @Override
    public int startChat(Context context, String chatId, String siteId, String third, String fourth, ChatConfig config, boolean flag) {
        // Only the chat id changes; the visitor, the session and every other argument are left as
        // they were.
        currentChatId = chatId;
        return 0;
    }

    /**
     * Sets the visitor that the current chat is with.
     */
    @Override
    public int startChat(int type, String chatId, String settingId, String userId, String userName, String userIcon) {
        currentChatId = chatId;
        this.settingId = settingId;
        visitorId = userId;
        visitorName = userName;
        visitorIcon = userIcon;
        // The first getSession call creates the session and its message table, and the later three
        // reuse it. userInfo is replaced on every call, so the previous one is dropped.
        getSession(userId).sessionId = chatId;
        getSession(userId).userInfo = new ChatMessage();
        getSession(userId).userInfo.userId = userId;
        getSession(userId).userInfo.userName = userName;
        MessageSender.getInstance().requestEvaluationSettings(userId);
        return 0;
    }

    /**
     * Makes a chat restored by SdkInitializer the current one, with the chat partner as its
     * visitor; the session already holds the rest.
     */
    public int startChat(Context context, boolean showWindow, boolean restored, String chatId, String settingId, String settingName, String partnerId, String partnerName, ChatConfig config) {
        // Passes type 0 and no icon; showWindow, restored, settingName and config are not used.
        return startChat(0, chatId, settingId, partnerId, partnerName, null);
    }

    /**
     * The chat with this visitor; the first call creates it and the table of its messages.
     */
    public synchronized ChatSession getSession(String visitorId) {
        // A visitor seen before gets its existing session back. After onChatEnd type 2 or close
        // removes it, the next call builds a new session and runs initCurrentUsersDB again.
        ChatSession session = (ChatSession) sessions.get(visitorId);
        if (session == null) {
            session = new ChatSession(visitorId);
            sessions.put(visitorId, session);
            ClientManager.getInstance().initCurrentUsersDB(visitorId);
        }
        return session;
    }

    /**
     * The rating settings of the chat with this visitor: whether it can be rated and the hint of
     * the suggestion box.
     */
    void onEvaluationSettings(String visitorId, int required, int enabled, String proposal) {
        // required is not stored, and the window is told about any visitor's settings, not only
        // its own visitor's.
        getSession(visitorId).valuationEnabled = enabled;
        getSession(visitorId).valuationHint = proposal;
        ChatActivity window = chatWindow;
        if (window != null) {
            window.onChatSceneChanged();
        }
    }

    /** The chat whose session id is chatId, or null. */
    synchronized ChatSession findSession(String chatId) {
        // This is a linear scan. Sessions whose sessionId is still null never match, and if two
        // sessions share one id, the first in map order wins. chatId must not be null.
        for (Object session : sessions.values()) {
            if (chatId.equals(((ChatSession) session).sessionId)) {
                return (ChatSession) session;
            }
        }
        return null;
    }

    /**
     * The chat channel ended the chat chatId: its end notice (type 56, with extra) waits for the
     * agent in the chat window's end bar.
     */
    public void onChatEnded(String chatId, String extra) {
        ChatSession session = findSession(chatId);
        if (session == null) {
            return;
        }
        // A second end notice for the same chat replaces the first.
        ChatEvent notice = new ChatEvent();
        notice.type = 56;
        notice.sessionId = chatId;
        notice.extra = extra;
        session.endNotice = notice;
        ChatActivity window = windowOf(session);
        if (window != null) {
            window.onChatSessionChanged();
        }
    }

    /** Someone joined (or left) the chat chatId: they are added to (or removed from) its participants, then its window is told. */
    public void onParticipant(String chatId, ChatMessage user, boolean joined) {
        ChatSession session = findSession(chatId);
        if (session == null) {
            return;
        }
        if (joined) {
            // Users are keyed by userId: a repeated join replaces the stored user, and a leave by
            // an unknown user changes nothing.
            session.userInfoMap.put(user.userId, user);
        } else {
            session.userInfoMap.remove(user.userId);
        }
        ChatActivity window = windowOf(session);
        if (window != null) {
            if (joined) {
                window.onUserJoinChat(user);
            } else {
                window.onUserLeaveChat(user);
            }
        }
    }

    /** The visitor of the chat chatId stopped responding (0) or is online again (1). */
    public void onVisitorState(String chatId, int state) {
        // An unknown chat id gives a null session, which windowOf turns into no window.
        ChatActivity window = windowOf(findSession(chatId));
        if (window != null) {
            window.onVisitorStateChanged(state);
        }
    }

    /** The chat window on screen if it shows this chat, or null. */
    private ChatActivity windowOf(ChatSession session) {
        // chatWindow is read once into a local, so the checks and the returned value use the same
        // window even if chatWindow is cleared meanwhile.
        ChatActivity window = chatWindow;
        return window != null && session != null && window.session == session ? window : null;
    }

    /** The screen listening tells the server of the visitor's new state (BaseActivity.onItemUpdate). */
    @Override
    public void setVisitorState(String sessionId, int state) {
        // The listener gets the session's visitor id, not the chat id: chat "c1" with visitor "v1"
        // gives onItemUpdate("v1", state). Unknown chats are ignored.
        ChatSession session = findSession(sessionId);
        if (session != null) {
            statusListener.onItemUpdate(session.visitorId, state);
        }
    }

    /** The screen listening is told of the state. */
    @Override
    public void notifyState(boolean online, int state) {
        // online is not passed on; only the state reaches the listener.
        eventListener.onStateChanged(state);
    }

    /** A chat the agent ended and closed (type 2) is forgotten: opening its visitor again starts a new one. */
    @Override
    public synchronized void onChatEnd(String settingId, String summary, int type) {
        Logger.log("ChatControllerImpl # onChatEnd # settingid: " + settingId + "; summary: " + summary + "; type: " + type);
        // The session removed is the current visitor's, not one found by settingId, and type 1
        // keeps it. visitorId stays set, so getCurrentSession afterwards creates a fresh session
        // for the same visitor.
        if (type == 2) {
            sessions.remove(visitorId);
        }
    }

    public ChatSession getCurrentSession() {
        // Creates the session when it is missing, so a non-null visitorId always yields a session.
        return visitorId == null ? null : getSession(visitorId);
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    /**
     * The visitor of the current chat, to whom its events go.
     */
    public String getCurrentTarget() {
        return visitorId;
    }

    public String getClientId() {
        return ClientManager.getInstance().clientId;
    }

    public ChatConfig getConfig() {
        // Needs a current visitor; with none, getCurrentSession returns null.
        return getCurrentSession().chatConfig;
    }

    /**
     * Stores a message of the chat with this visitor, or its new send status, and shows it in the
     * chat window if that chat is open. Called on any thread.
     */
    public void showChatMessage(String visitorId, BaseMessage message) {
        // Called for its side effect: it creates the session and the visitor's message table
        // before saveMessage writes to it.
        getSession(visitorId);
        ClientManager.getInstance().chatDb.saveMessage(message, visitorId);
        ChatActivity window = chatWindow;
        // Every message is saved, but only the window showing this visitor also displays it.
        if (window != null && visitorId.equals(window.session.visitorId)) {
            window.onChatShowMessage(null, message, 1);
        }
    }

    /**
     * The chat's status from the chat channel (0 served, 3 no agent online, 4 queuing at
     * queueNumber), shown on its chat window's status bar.
     */
    public void onChatStatus(String chatId, int statusCode, int queueNumber) {
        ChatActivity window = chatWindow;
        if (window != null) {
            // No filtering happens here: any open window receives the status, together with chatId
            // and the constant 1.
            window.onChatStatusChanged(chatId, 1, statusCode, queueNumber);
        }
    }

    /**
     * Asks the site's leave-message settings for the chat chatId (LeaveMsgSettingHandler); call on
     * the main thread.
     */
    public void loadLeaveMsgSettings(String chatId) {
        // The site id comes from GlobalParams.loginUser, so this needs a completed login.
        String url = LeaveMsgManager.getDomainName() + "?c=message&m=leavemsg_setting&siteid=" + GlobalParams.loginUser.siteId
                + "&sessionid=" + chatId;
        HttpClient.getInstance().request(new HttpHandlerWrapper(new LeaveMsgSettingHandler(this)), url, null);
    }

    /**
     * The leave-message settings of the chat sid: its mode, the words said when no agent is
     * online, and the form's fields (mode 0).
     */
    void onLeaveMsgSettings(String sid, int isopen, String words, List formFields) {
        ChatSession session = getCurrentSession();
        // A reply for a chat that is no longer current is dropped: a request for "c1" answered
        // after startChat moved to "c2" changes nothing.
        if (session != null && sid.equals(session.sessionId)) {
            session.leaveMessageMode = isopen;
            session.offlineMessage = words;
            session.formFields = formFields;
        }
    }

    /**
     * 1: the message was left, the form closes; 0: it was not, the form stays.
     */
    public void onLeaveMsgReply(int result) {
        LeaveMsgActivity form = LeaveMsgActivity.instance;
        // The loading dialog is dismissed even when the form has already gone.
        if (LeaveMsgActivity.loadingDialog != null) {
            LeaveMsgActivity.loadingDialog.dismiss();
        }
        if (form != null) {
            form.showTip(form.getString(result == 1 ? R.string.xn_tt_leavemsg_sent : R.string.xn_tt_leavemsg_failed));
            // Only success (1) closes the form; any other value, not just 0, shows the failure
            // text and keeps the form open.
            if (result == 1) {
                form.finish();
            }
        }
    }

    @Override
    public void setUserInfo(String uid, String username) {
        ClientManager.getInstance().uid = uid;
        ClientManager.getInstance().username = username;
    }

    @Override
    public void setUserId(String userId) {
        ClientManager.getInstance().uid = userId;
    }

    @Override
    public int setVisitorState(boolean state) {
        return 0;
    }

    @Override
    public void showMessage(int type, String message, TransferData listener, int first, int second, int third) {
    }

    @Override
    public void resetLocalState() {
        // Only the chat id is cleared; the sessions and the current visitor stay.
        currentChatId = null;
    }

    /**
     * GETs the submit_chat_summary system URL with the current chat and the chosen consult type.
     */
    @Override
    public void submitChatSummary(String consultType, String consultTypeId) {
        // The placeholders of the stored system URL are filled with the login's site key, site id
        // and token. The chat id and consult type are then appended, each URL-encoded.
        final String url = MyUtil.replaceUrlPlaceholders(AccountStore.getString(GlobalParams.application, "systemurl", "submitchatsummary"),
                GlobalParams.loginUser.siteKey, GlobalParams.loginUser.siteId, GlobalParams.loginUser.userToken)
                + "&sessionid=" + Uri.encode(currentChatId) + "&consulttype=" + Uri.encode(consultType) + "&consulttypeid=" + Uri.encode(consultTypeId);
        // The summary is recorded on the current session before the request is sent, whatever the
        // request's outcome.
        getCurrentSession().summary = consultType;
        // The GET runs on its own thread, and its reply is not read.
        new Thread() {
            public void run() {
                HttpUtil.performGetRequestToString(url);
            }
        }.start();
    }

    /**
     * Sends a phrase of the phrase book as a text in the current chat.
     */
    @Override
    public void sendPhrase(String text) {
        ConfigEvent event = new ConfigEvent();
        event.content = text;
        // The phrase goes as the content of a ConfigEvent to the current chat id.
        MessageSender.getInstance().sendMessage(currentChatId, event);
    }

    /**
     * A tapped plus-menu item of the chat window: its screen when it has one; otherwise its name
     * goes as a system notice to the screen listening (BaseActivity.onSystemNotice).
     */
    @Override
    public void sendFunction(String id, String name, int type) {
        // Items are matched by title, not by id. The first one with a target screen wins and is
        // opened from the chat window, which must be on screen.
        for (Object item : chatWindow.inputBar.plusMenuItems) {
            if (name.equals(((ChatFunction) item).title) && ((ChatFunction) item).targetActivity != null) {
                chatWindow.startActivity(new Intent(chatWindow, ((ChatFunction) item).targetActivity));
                return;
            }
        }
        // Reached when no item matches or when the matching items have no target screen.
        eventListener.onSystemNotice(id, name);
    }

    @Override
    public void close() {
        currentChatId = null;
        // Every session is dropped and the channel is disconnected. visitorId stays set, so
        // getCurrentSession afterwards would create a new, empty session.
        sessions.clear();
        MessageSender.getInstance().disconnect();
        ClientManager.getInstance().connected = false;
    }
}
