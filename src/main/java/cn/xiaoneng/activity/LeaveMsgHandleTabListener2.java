/*
 * Moves the owner's ViewPager to page 2 and highlights tab 2 directly, even when page 2 was
 * already showing.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgHandleTabListener2 implements View.OnClickListener {
	final LeaveMsgHandleActivity owner;
	LeaveMsgHandleTabListener2( final LeaveMsgHandleActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( View v ) {
		owner.viewPager.setCurrentItem( 2 );
		owner.setTabSelected( 2 );
	}
}
