/*
 * Declares the chat operations callers use: SDK setup, connecting and identifying a user,
 * starting, closing and enabling chats, sending text and summaries, and showing messages. It also
 * registers the event and status listeners. ChatControllerProvider hands out a shared instance.
 */
package cn.xiaoneng.callback;

import android.content.Context;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.util2.TransferData;

public interface ChatController {
     /**
      * Overloaded by the six-argument startChat below. The two differ in their first parameter, a
      * Context here and an int there.
      */
     int startChat(Context context, String chatId, String siteId, String third, String fourth, ChatConfig config, boolean flag);

     int initSDK(Context context, String siteId, String appKey, int platformType, int serverType);

     int connect(String uid, String username, int userLevel);

     void setUserInfo(String uid, String username);

     void setUserId(String userId);

     int setVisitorState(boolean state);

     void setEventListener(ChatEventListener listener);

     void setStatusListener(ChatStatusListener listener);

     void close();

     void setEnabled(boolean enabled);

     int startChat(int type, String chatId, String settingId, String userId, String userName, String userIcon);

     void resetLocalState();

     void submitChatSummary(String consultType, String consultTypeId);

     void sendPhrase(String text);

     void showMessage(int type, String message, TransferData listener, int first, int second, int third);

}
