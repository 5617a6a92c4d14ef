package cn.xiaoneng.client;

import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.util2.ChatListener;

/**
 * Chat callbacks. Most take an id first, while onError and onFailure carry only an int code.
 */
public interface ChatEventListener {
    void addRecentUserListComplete();

    void notifyNetworkConnectStatus(int connectStatus);

    void notifyUserCode(String userCode, long loginTime);

    void notifyMyInfoChanged(String userId, CustomerUser userInfo);

    void notifyGuestInfoChanged(String userId, ChatConfig guestUser);

    void notifyTransferSession(String guestUserId, String chatSessionId, ChatListener transferData);

    void notifyUserChat(String destId, String destInfo, String chatSessionId, String msg);

    void notifyLoginResult(boolean success, CustomerUser userInfo, String failedReasonId);

    void notifyConnectResult(boolean success, String failedReasonId);

    void onStop();

    void notifyUntreatedMsgNumChanged(int num);

    void onClose();
}
