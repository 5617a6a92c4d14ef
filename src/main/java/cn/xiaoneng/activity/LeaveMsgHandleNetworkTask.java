/*
 * Timer job that checks the network type and reports it to the owner's handler. Type 0 sends what
 * 1 with the error text, and any other type sends what 2.
 */
package cn.xiaoneng.activity;

import android.os.Message;

import java.util.TimerTask;

import cn.xiaoneng.util2.MyUtil;

class LeaveMsgHandleNetworkTask extends TimerTask {
	final LeaveMsgHandleActivity owner;

	LeaveMsgHandleNetworkTask(final LeaveMsgHandleActivity owner) { 
		this.owner = owner; 
	}

	@Override 
	public void run() {
		int netWorkType = MyUtil.getNetworkType(owner.getApplicationContext());

		if (netWorkType == 0) {
			final String error = owner.getApplicationContext().getResources().getString(R.string.turing_error);

			final Message m = Message.obtain();
			m.what = 1;
			m.obj  = error;
			// The error string travels in obj, but LeaveMsgHandleHandler never reads it.
			owner.handler.sendMessage(m);
		} else {
			owner.handler.sendEmptyMessage(2);
		}
	}
}
