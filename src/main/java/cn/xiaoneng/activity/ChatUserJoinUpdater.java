/*
 * Runnable that retitles the chat screen when a user joins. In chat mode 0, only a joiner whose id
 * XmlUtil.isT2dId accepts becomes the title. In any other mode, only a joiner whose id it rejects
 * and whose joinType is 1 does, which also sets sessionState to 1. Any exception, such as one from
 * a missing session, is logged and swallowed.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.api.ChatMessage;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;

class ChatUserJoinUpdater implements Runnable {
    final ChatActivity activity;
    private final ChatMessage joinInfo;

    ChatUserJoinUpdater(ChatActivity activity, ChatMessage info) {
        this.activity = activity;
        this.joinInfo = info;
    }

    @Override
    public void run() {
        try {
            if (activity.chatMode == 0) {
                if (XmlUtil.isT2dId(this.joinInfo.userId)) {
                    activity.session.chatTitle = this.joinInfo.userName;
                    activity.titleText.setText(activity.session.buildTitle(activity.chatMode, activity.session.chatTitle));
                }
            } else if (!XmlUtil.isT2dId(this.joinInfo.userId) && this.joinInfo.joinType == 1) {
                activity.session.sessionState = 1;
                activity.session.chatTitle = this.joinInfo.userName;
                activity.titleText.setText(activity.session.buildTitle(activity.chatMode, activity.session.chatTitle));
            }
        } catch (Exception e) {
            Logger.logError("Exception onUserJoinChat:", e.toString());
        }

    }
}
