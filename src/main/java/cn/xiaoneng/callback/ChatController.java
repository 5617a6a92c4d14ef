package cn.xiaoneng.callback;

import android.content.Context;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.util2.TransferData;

/**
 * Entry points for one chat. ChatControllerProvider hands out a ChatControllerImpl. The
 * int-returning methods report status codes whose meaning the implementation defines.
 */
public interface ChatController {
     int startChat(Context context, String first, String second, String third, String fourth, ChatConfig config, boolean flag);

     int initSDK(Context context, String first, String second, int type, int value);

     int connect(String first, String second, int value);

     void setUserInfo(String first, String second);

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
