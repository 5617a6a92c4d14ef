package cn.xiaoneng.client;

import java.util.ArrayList;

/**
 * Callbacks of a T2D connection: the results of connecting and logging in, the connection status,
 * and what the server pushes (message channel, queue statistic, user chat, user code, transfer,
 * user change, user list).
 */
public abstract interface MessageListener {
    public abstract void onConnectResult(boolean success, String failedReasonId);

    public abstract void onLoginResult(boolean success, String userInfo, String failedReasonId);

    public abstract void onNetworkConnectStatus(int connectStatus);

    public abstract void onNotifyMessageChannel(int channelType, String channelValue, String siteId);

    public abstract void onQueueStatistic(String message);

    public abstract void onUserChat(String destId, String destInfo, String chatSessionId, String msg);

    public abstract void onUserCode(String userCode, long loginTime);

    public abstract void onNotifyTransferSession(String chatSessionId, String srcId, String users, int type, String reason, String param);

    public abstract void onUserChanged(String userId, String userInfo);

    public abstract void onUserList(String userType, ArrayList users, boolean updateType, int sendKey, int totalUser);
}
