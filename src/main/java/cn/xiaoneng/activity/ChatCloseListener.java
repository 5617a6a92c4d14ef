/*
 * Dialog callback for closing the chat window. Confirming asks MessageSender to close the chat by
 * id when closeSessionOnExit is set, then closes the chat screen; cancelling does nothing.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.Logger;

class ChatCloseListener implements DialogCallback {
    final ChatActivity activity;

    ChatCloseListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String params) {
        if (activity.closeSessionOnExit) {
            MessageSender.getInstance().closeChat(activity.chatId);
        }

        Logger.log("关闭聊窗ChatActivity", "6");
        activity.closeChat();
    }

    @Override
    public void onCancel(String params) {
    }
}
