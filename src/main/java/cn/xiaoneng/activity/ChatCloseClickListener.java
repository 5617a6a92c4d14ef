/*
 * Handles the chat close button. It records that a close was requested, then, unless the chat
 * screen reports the close as intercepted, deferred or cancelled, calls MessageSender.closeChat
 * with the chat id and closes the activity.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.util2.Logger;

/**
 * 
 * Title: ChatCloseClickListener.java
 * 
 * Description: 关闭按钮点击监听器
 * 
 */
class ChatCloseClickListener implements View.OnClickListener{

	final ChatActivity chatActivity;
	
	ChatCloseClickListener(ChatActivity chatActivity){
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void onClick(View v) {
		// 如果是其它提示框,不处理
		if (chatActivity.endChatBar != null && chatActivity.endChatBar.getVisibility() == View.VISIBLE)
				return;

		// Set even when one of the checks below holds the close back.
		chatActivity.closeRequested = true;

		if (!chatActivity.isCloseIntercepted() && !chatActivity.isCloseDeferred()
				&& !chatActivity.isCloseCancelled()) {
			MessageSender.getInstance().closeChat(chatActivity.chatId);
			Logger.debug("关闭聊窗ChatActivity", "7");
			chatActivity.closeChat();
		}
	}
}
