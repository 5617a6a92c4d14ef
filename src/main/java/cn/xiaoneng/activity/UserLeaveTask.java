/*
 * Updates the chat title when a user leaves, using that user's name. In chatMode 0 the title is
 * reset once for each participant in userInfoMap whose userId passes isT2dId. In other modes, and
 * only if the leaving user's id fails isT2dId, it sets sessionState to 0 and resets the title when
 * no participant passes isIsmeNotT2d. Exceptions are logged through Logger.d.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.api.ChatMessage;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;

import java.util.Iterator;

class UserLeaveTask implements Runnable {
    /**
     * The leaving user; only its userId and userName are read.
     */
    private final ChatMessage item;
    final ChatActivity activity;

    UserLeaveTask(ChatActivity activity, ChatMessage item) {
        this.activity = activity;
        this.item = item;
    }

    public void run() {
        try {
            if (this.activity.chatMode == 0) {
                for (Object participant : this.activity.session.userInfoMap.values()) {
                    if (XmlUtil.isT2dId(((ChatMessage) participant).userId)) {
                        this.activity.session.chatTitle = this.item.userName;
                        this.activity.titleText.setText(this.activity.session.buildTitle(this.activity.chatMode, this.activity.session.chatTitle));
                    }
                }
            } else if (!XmlUtil.isT2dId(this.item.userId)) {
                boolean found = false;

                ChatMessage participant;
                // The loop body only fetches; the update clause ORs each participant's check into
                // found, so every participant is tested.
                for(Iterator iterator = this.activity.session.userInfoMap.values().iterator(); iterator.hasNext(); found |= XmlUtil.isIsmeNotT2d(participant.userId)) {
                    participant = (ChatMessage)iterator.next();
                }

                // Reset the title only when no matching participant remains
                if (!found) {
                    this.activity.session.sessionState = 0;
                    this.activity.session.chatTitle = this.item.userName;
                    this.activity.titleText.setText(this.activity.session.buildTitle(this.activity.chatMode, this.activity.session.chatTitle));
                }
            }
        } catch (Exception e) {
            Logger.d("Exception onUserLeaveChat:", e.toString());
        }

    }
}
