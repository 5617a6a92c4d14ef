/*
 * Opens the detail screen for the tapped message in a LeaveMsgHandleFragment list.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.xiaoneng.consult.LeaveMessage;
import cn.xiaoneng.leavemsg.LeaveMsgManager;

class LeaveMsgHandleItemClickListener implements AdapterView.OnItemClickListener {
	final LeaveMsgHandleFragment owner;
	
	LeaveMsgHandleItemClickListener(final LeaveMsgHandleFragment o) {
		this.owner = o; 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,long id) {
		if(owner.messages != null) {
			// The list position is shifted down by one, so position 1 opens messages.get(0).
			LeaveMsgManager.openLeaveMessageDetail(view.getContext(), (LeaveMessage) owner.messages.get(postion - 1));
		}
	}
}
