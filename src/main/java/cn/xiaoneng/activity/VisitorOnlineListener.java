/*
 * On confirm, sets the chat session's visitor to state 1. It reports 1 to the visitor handler and
 * calls notifyState(true, 1) on the status handler, each only when that handler is set, then
 * stores 1 in the session. Cancel does nothing.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.uiview.DialogCallback;

/**
 * 
 * Title: VisitorOnlineListener.java
 * 
 * Description: 访客上线
 * 
 */
class VisitorOnlineListener implements DialogCallback{

	final ChatActivity chatActivity;
	
	VisitorOnlineListener(ChatActivity chatActivity){
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void onConfirm(String data){
		if(ChatManager.getInstance().visitorHandler != null){
			ChatManager.getInstance().visitorHandler.setVisitorState(chatActivity.session.sessionId, 1);
		}
		
		if(ChatManager.getInstance().statusHandler != null){
			ChatManager.getInstance().statusHandler.notifyState(true, 1);
		}
		
		// Set even when both handlers are absent. RemoveVisitorClickListener acts only when this
		// value is 1.
		chatActivity.session.visitorStatus = 1;
	}

	@Override
	public void onCancel(String data) {
		
	}
}
