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
				// resumed mirrors the last network report; LeaveMsgWaitSubmitListener refuses to
				// send while it is false.
				owner.resumed = false;
				if ( owner.container != null ) {
					String msg = (String) m.obj;
					owner.container.setVisibility( View.VISIBLE );
				}
			}
			break;

			case 2: {
				// Only what 2 sets resumed back to true and hides the container.
				owner.resumed = true;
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
