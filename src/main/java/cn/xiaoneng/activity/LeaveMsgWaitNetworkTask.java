package cn.xiaoneng.activity;

import android.os.Message;

import java.util.TimerTask;

import cn.xiaoneng.util2.MyUtil;

/**
 * Timer job that reports the network type through owner.handler, so networkAvailable and the views change
 * in handleMessage.
 */
class LeaveMsgWaitNetworkTask extends TimerTask {
	final LeaveMsgWaitActivity owner;

	LeaveMsgWaitNetworkTask( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}

	@Override
	public void run() {
		int networkType = MyUtil.getNetworkType( owner.getApplicationContext() );

		// Type 0 sends what 1 with the turing_error text; any other type sends what 2.
		if ( networkType == 0 ) {
			final String error = owner.getApplicationContext().getResources().getString( R.string.turing_error );

			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = error;
			owner.handler.sendMessage( msg );
		} else {
			owner.handler.sendEmptyMessage( 2 );
		}
	}
}
