/*
 * Receives one loaded leave-message list together with its list type.
 */
package cn.xiaoneng.leavemsg;

import java.util.List;

public interface LeaveMsgCallback
{
    public void onLeaveMessagesLoaded(int type, List messages);
}
