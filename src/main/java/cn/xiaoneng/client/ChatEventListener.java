package cn.xiaoneng.client;

import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.util2.TransferData;

/**
 * What T2DConnectionManager passes on from the T2D connection: the recent user list, the connection
 * status and results, the user code, changed agent or guest info, transfers, user chats, the
 * unread leave-message count, and the message channel's stop (114) and close (115).
 */
public interface ChatEventListener {
    void addRecentUserListComplete();

    void notifyNetworkConnectStatus(int connectStatus);

    void notifyUserCode(String userCode, long loginTime);

    void notifyMyInfoChanged(String userId, CustomerUser userInfo);

    void notifyGuestInfoChanged(String userId, ChatConfig guestUser);

    void notifyTransferSession(String guestUserId, String chatSessionId, TransferData transferData);

    void notifyUserChat(String destId, String destInfo, String chatSessionId, String msg);

    void notifyLoginResult(boolean success, CustomerUser userInfo, String failedReasonId);

    void notifyConnectResult(boolean success, String failedReasonId);

    void onStop();

    void notifyUntreatedMsgNumChanged(int num);

    void onClose();
}
