/*
 * Click listener that closes its LeaveMsgWaitActivity by calling finish on any click.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgWaitBackListener implements View.OnClickListener {
	final LeaveMsgWaitActivity owner;

	LeaveMsgWaitBackListener( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}

	@Override
	public void onClick( View view ) {
		owner.finish();
	}
}
