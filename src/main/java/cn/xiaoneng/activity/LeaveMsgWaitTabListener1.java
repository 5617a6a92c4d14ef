/*
 * Tab 1 click handler: passes index 1 to the owner's setTabSelected and moves no ViewPager.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgWaitTabListener1 implements View.OnClickListener {
	final LeaveMsgWaitActivity owner;
	LeaveMsgWaitTabListener1( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( final View view ) {
		owner.setTabSelected( 1 );
	}
}
