package cn.xiaoneng.core;

import android.content.Context;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.callback.ChatController;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.callback.ChatEventListener;
import cn.xiaoneng.callback.ChatStatusListener;
import cn.xiaoneng.util2.ChatListener;

/**
 * The chat core behind ChatControllerProvider. SDK set-up and login go to ClientManager; the
 * listeners are the screen that registered last.
 */
public class ChatControllerImpl implements ChatController {
    ChatEventListener eventListener = null;
    ChatStatusListener statusListener = null;
    String currentChatId = null;
    String settingId = null;
    String visitorId = null;
    public String visitorName = null;
    String visitorIcon = null;

    public static ChatControllerImpl getInstance() {
        return (ChatControllerImpl) ChatControllerProvider.getInstance();
    }

    @Override
    public int initSDK(Context context, String siteId, String appKey, int platformType, int serverType) {
        ClientManager.getInstance().context = context;
        return ClientManager.getInstance().initParams(siteId, appKey, platformType, serverType);
    }

    @Override
    public int connect(String uid, String username, int userLevel) {
        return ClientManager.getInstance().login(uid, username, userLevel, null);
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
        return 0;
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
    public void showMessage(int type, String message, ChatListener listener, int first, int second, int third) {
    }

    @Override
    public void resetLocalState() {
        currentChatId = null;
    }

    @Override
    public void submitChatSummary(String consultType, String consultTypeId) {
    }

    @Override
    public void sendPhrase(String text) {
    }

    @Override
    public void close() {
        currentChatId = null;
        ClientManager.getInstance().connected = false;
    }
}
