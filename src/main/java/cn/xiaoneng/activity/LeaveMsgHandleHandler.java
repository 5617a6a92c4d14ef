/*
 * Handler for network reports: what 1 shows the owner's container, what 2 hides it, and other
 * codes do nothing.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LeaveMsgHandleHandler extends Handler {
	final LeaveMsgHandleActivity owner;

	LeaveMsgHandleHandler(final LeaveMsgHandleActivity owner) { 
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message m) { 
		switch(m.what) {
		case 1:
			// If container is still null, a report changes nothing.
			if(owner.container != null) {
				owner.container.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (owner.container != null) {
				owner.container.setVisibility(View.GONE);
			}
			break;
		}
	}
}
