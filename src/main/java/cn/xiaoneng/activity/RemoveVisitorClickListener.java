/*
 * Click handler for removing a visitor who has not responded. Only when the session's
 * visitorStatus is 1 does it open a confirm/cancel dialog.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.R;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.uiview.NormalDialog;

/**
 * 
 * Title: RemoveVisitorClickListener.java
 * 
 * Description: 取消未响应访客按钮监听
 * 
 */
class RemoveVisitorClickListener implements View.OnClickListener{

	final ChatActivity chatActivity;
	
	RemoveVisitorClickListener(ChatActivity chatActivity){
		this.chatActivity = chatActivity;
	}
	
	@Override
	public void onClick(View v) {
		if(chatActivity.session.visitorStatus == 1){
			// The confirm callback reaches the chat screen through this listener's chatActivity
			// field.
			DialogCallback callback = new RemoveVisitorConfirmListener(this);
			NormalDialog.show(chatActivity,
					R.style.XNDialog, chatActivity.getResources().getString(R.string.xn_remove_visitor),
					chatActivity.getResources().getString(R.string.xn_confirm),
					chatActivity.getResources().getString(R.string.xn_cancel), callback).show();
		}
	}
}
