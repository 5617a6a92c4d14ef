/*
 * Handles the click that ends the current chat with option 1 while leaving the chat window open.
 * It sends a type 56 event built from the session's endNotice, passes the summary JSON to the chat
 * listener, clears the controller's current chat id, and then drops endNotice and hides the
 * end-chat bar.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.MessageSender;

/**
 * 结束会话（类型 1）的点击事件，不关闭聊窗
 */
class ChatEndWithTypeOneListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatEndWithTypeOneListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ChatEvent event = new ChatEvent();
        event.type = 56;
        event.sessionId = activity.session.endNotice.sessionId;
        event.option = 1;
        event.extra = activity.session.endNotice.extra;
        MessageSender.getInstance().send(activity.session.sessionId, event);

        // The summary JSON is built first so it can go to onChatEnd with type 1.
        String summaryStr = activity.summaryJson(activity.session.summary, activity.session.remark);

        if (ChatManager.getInstance().chatListener != null) {
            ChatManager.getInstance().chatListener.onChatEnd(activity.session.settingId, summaryStr, 1);
        }

        if (ChatControllerImpl.getInstance() != null) {
            ChatControllerImpl.getInstance().currentChatId = null;
        }

        // endNotice is read when the event is built above, so it can be cleared only after the
        // send.
        activity.session.endNotice = null;
        activity.endChatBar.setVisibility(View.GONE);
    }
}
