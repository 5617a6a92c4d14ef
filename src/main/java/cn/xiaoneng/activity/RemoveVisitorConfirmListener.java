/*
 * On confirm, sets the current session's visitor to state 0. It reports this to the chat manager's
 * visitor handler when one is set, hides the remove button and stores 0 in the session. Cancel
 * does nothing.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.uiview.DialogCallback;

/**
 * 
 * Title: RemoveVisitorConfirmListener.java
 * 
 * Description: 确认取消未响应访客
 * 
 */
class RemoveVisitorConfirmListener implements DialogCallback{

	final RemoveVisitorClickListener clickListener;
	
	RemoveVisitorConfirmListener(RemoveVisitorClickListener clickListener){
		this.clickListener = clickListener;
	}
	
	@Override
	public void onConfirm(String data) {
		if(ChatManager.getInstance().visitorHandler != null){
			ChatManager.getInstance().visitorHandler.setVisitorState(clickListener.chatActivity.session.sessionId, 0);
		}
		// Runs even when no visitor handler exists, so the view and the session change either way.
		clickListener.chatActivity.removeVisitorView.setVisibility(View.GONE);
		clickListener.chatActivity.session.visitorStatus = 0;
	}

	@Override
	public void onCancel(String data) {
		
	}
}
