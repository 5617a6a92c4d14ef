/*
 * Handles the response to the leave-message list request. On what 10 with a body, it empties the
 * three shared lists in LeaveMsgManager and lets LeaveMsgParser refill them. It then hands each
 * list to its registered callback, updates the matching tab label and sets the unread badge.
 */
package cn.xiaoneng.leavemsg;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.activity.LeaveMsgHandleActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.util2.Logger;

class LeaveMsgListHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.debug("留言信息", "msg.obj.toString()=" + msg.obj);
        // 10 is the only code acted on; every other code is ignored, and the lists keep their
        // previous content.
        switch (msg.what) {
            case 10:
                if (msg.obj != null && msg.obj.toString() != null) {
                    // The lists are cleared before parsing so a reload replaces their content
                    // instead of appending to it. The callbacks receive these same list objects.
                    LeaveMsgManager.allMessages.clear();
                    LeaveMsgManager.unreadMessages.clear();
                    LeaveMsgManager.handledMessages.clear();

                    String leaveMsgInfo = msg.obj.toString();
                    LeaveMsgParser.parseLeaveMessages(leaveMsgInfo, LeaveMsgManager.allMessages, LeaveMsgManager.unreadMessages, LeaveMsgManager.handledMessages);

                    int num = LeaveMsgManager.allMessages.size();
                    if (LeaveMsgManager.allMessagesCallback != null) {
                        LeaveMsgManager.allMessagesCallback.onLeaveMessagesLoaded(1, LeaveMsgManager.allMessages);
                        LeaveMsgHandleActivity.tabFirst.setText("全部("+num+")");
                    }

                    num = LeaveMsgManager.unreadMessages.size();
                    if (LeaveMsgManager.unreadMessagesCallback != null) {
                        LeaveMsgManager.unreadMessagesCallback.onLeaveMessagesLoaded(2, LeaveMsgManager.unreadMessages);
                        LeaveMsgHandleActivity.tabSecond.setText("未处理(" + num + ")");
                    }
                    // The badge always gets the unread count, even without an unread callback,
                    // while each tab label changes only when its callback is registered.
                    TabHostActivity.updateLeaveMsgBadge(num);

                    num = LeaveMsgManager.handledMessages.size();
                    if (LeaveMsgManager.handledMessagesCallback != null) {
                        LeaveMsgManager.handledMessagesCallback.onLeaveMessagesLoaded(3, LeaveMsgManager.handledMessages);
                        LeaveMsgHandleActivity.tabThird.setText("已处理(" + num + ")");
                    }
                }
                break;

            default:
                break;
        }
    }
}
