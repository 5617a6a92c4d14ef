/*
 * Callback interface for chat events: state changes, incoming messages, transfer events, login
 * results, user info and system notices. Each arrives as plain values.
 */
package cn.xiaoneng.callback;

public interface ChatEventListener {
     void onStateChanged(int state);

     void onMessageReceived(int msgCode, int msgType, String msg, String icon, String clickUrl, String nick, String showUrl,String txid);

     void onTransferEvent(String id,String paraname, String paraaddr, String value, int code);

     void onLoginResult(boolean success, String userId, String userName, String settingId, String message, long time);

     void onUserInfo(String msg1, String msg2);

     void onSystemNotice(String clickUrl, String msg);



}
