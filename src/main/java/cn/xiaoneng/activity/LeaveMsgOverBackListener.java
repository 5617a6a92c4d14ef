/*
 * Click listener that closes its LeaveMsgOverActivity by calling finish on any click.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgOverBackListener implements View.OnClickListener {
	final LeaveMsgOverActivity owner;
	LeaveMsgOverBackListener( final LeaveMsgOverActivity owner ) { 
		this.owner = owner;
	}
	@Override
	public void onClick( View v ) {
		owner.finish();
	}
}
