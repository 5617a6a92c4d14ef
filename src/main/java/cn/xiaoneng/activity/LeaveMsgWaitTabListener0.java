/*
 * Tab 0 click handler: passes index 0 to the owner's setTabSelected and moves no ViewPager.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgWaitTabListener0 implements View.OnClickListener {
	final LeaveMsgWaitActivity owner;
	LeaveMsgWaitTabListener0( final LeaveMsgWaitActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( final View view ) {
		owner.setTabSelected( 0 );
	}
}
