package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LeaveMsgWaitHandler extends Handler {
	final LeaveMsgWaitActivity owner;

	LeaveMsgWaitHandler( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}

	@Override
	public void handleMessage( final Message m ) {
		switch ( m.what ) {
			case 1: {
				// networkAvailable mirrors the last network report; LeaveMsgWaitSubmitListener refuses to
				// send while it is false.
				owner.networkAvailable = false;
				if ( owner.container != null ) {
					owner.container.setVisibility( View.VISIBLE );
				}
			}
			break;

			case 2: {
				// Only what 2 sets networkAvailable back to true and hides the container.
				owner.networkAvailable = true;
				if ( owner.container != null ) {
					owner.container.setVisibility( View.GONE );
				}
			}
			break;

			default:
			break;
		}
	}
}
