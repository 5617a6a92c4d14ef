/*
 * Moves the owner's ViewPager to page 0 and highlights tab 0 directly, even when page 0 was
 * already showing.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgHandleTabListener0 implements View.OnClickListener {
	final LeaveMsgHandleActivity owner;
	LeaveMsgHandleTabListener0( final LeaveMsgHandleActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( View v ) {
		owner.viewPager.setCurrentItem( 0 );
		owner.setTabSelected( 0 );
	}
}
