/*
 * Submit handler for LeaveMsgWaitActivity. When the network is flagged available, it stores the
 * trimmed input as the reply content. It then sends the reply with the current tab through
 * LeaveMsgManager and closes the screen.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.leavemsg.LeaveMsgManager;

class LeaveMsgWaitSubmitListener implements View.OnClickListener {
	final LeaveMsgWaitActivity owner;

	LeaveMsgWaitSubmitListener( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}

	@Override
	public void onClick( View view ) {
		// networkAvailable is false after a what 1 report: show the error and keep the screen open.
		if ( owner.networkAvailable == false ) {
			String error = owner.getApplicationContext().getResources().getString( R.string.turing_error );

			Toast.makeText( owner, error, Toast.LENGTH_SHORT ).show();
		} else {
			// trim drops whitespace at both ends, so an input of "  ok " is sent as "ok".
			owner.leaveMsgInfo.setReplyContent(owner.messageInput.getText().toString()
					.trim());

			LeaveMsgManager.sendLeaveMessageReply(owner, owner.leaveMsgInfo, owner.currentTab);
			owner.finish();
		}
	}
}
