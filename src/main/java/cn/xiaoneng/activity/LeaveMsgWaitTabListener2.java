/*
 * Tab 2 click handler: passes index 2 to the owner's setTabSelected and moves no ViewPager.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgWaitTabListener2 implements View.OnClickListener {
	final LeaveMsgWaitActivity owner;
	LeaveMsgWaitTabListener2( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( final View view ) {
		owner.setTabSelected( 2 );
	}
}
