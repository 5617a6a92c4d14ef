/*
 * Handles the click that ends the current chat with option 2 and then closes the chat window. It
 * takes the same steps as the type 1 listener: it sends the type 56 event, calls onChatEnd with
 * type 2 and clears the current chat id. It then also calls closeChat on the activity's chat id
 * and closes the window.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.util2.Logger;

/**
 * 结束会话（类型 2）的点击事件，结束后关闭聊窗
 */
class ChatEndWithTypeTwoListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatEndWithTypeTwoListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        //发送结束会话事件
        ChatEvent event = new ChatEvent();
        event.type = 56;
        event.sessionId = activity.session.endNotice.sessionId;
        event.option = 2;
        event.extra = activity.session.endNotice.extra;
        MessageSender.getInstance().send(activity.session.sessionId, event);

        String summaryStr = activity.summaryJson(activity.session.summary, activity.session.remark);

        if (ChatManager.getInstance().chatListener != null) {
            ChatManager.getInstance().chatListener.onChatEnd(activity.session.settingId, summaryStr, 2);
        }

        if (ChatControllerImpl.getInstance() != null) {
            ChatControllerImpl.getInstance().currentChatId = null;
        }


        activity.session.endNotice = null;
        activity.endChatBar.setVisibility(View.GONE);
        // closeChat runs only after endNotice is cleared and the bar is hidden, and closing the
        // window comes last.
        MessageSender.getInstance().closeChat(activity.chatId);

        Logger.log("关闭聊窗ChatActivity", "9");
        activity.closeChatWindow();
    }
}
