/*
 * Touch listener for the chat list. On a down, up or move event on the view with id chatListView,
 * it hides the soft keyboard through the input bar's message field and hides the face panel.
 */
package cn.xiaoneng.activity;

import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.R;

/**
 * 
 * Title: ChatTouchListener.java
 * 
 * Description: 点击隐藏表情和隐藏输入法
 * 
 */
class ChatTouchListener implements View.OnTouchListener{
	final ChatActivity chatActivity;
	
	ChatTouchListener(ChatActivity chatActivity){
		this.chatActivity = chatActivity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// All three cases run the same code; other actions such as cancel do nothing.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(v.getId() == R.id.chatListView){
				chatActivity.inputBar.inputManager.hideSoftInputFromWindow(chatActivity.inputBar.messageInput.getWindowToken(), 0);
				chatActivity.inputBar.hideFacePanel();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(v.getId() == R.id.chatListView){
				chatActivity.inputBar.inputManager.hideSoftInputFromWindow(chatActivity.inputBar.messageInput.getWindowToken(), 0);
				chatActivity.inputBar.hideFacePanel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(v.getId() == R.id.chatListView){
				chatActivity.inputBar.inputManager.hideSoftInputFromWindow(chatActivity.inputBar.messageInput.getWindowToken(), 0);
				chatActivity.inputBar.hideFacePanel();
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the list still gets its own scrolling
		// and click handling.
		return false;
	}

}
