/*
 * Moves the owner's ViewPager to page 1 and highlights tab 1 directly, even when page 1 was
 * already showing.
 */
package cn.xiaoneng.activity;

import android.view.View;

class LeaveMsgHandleTabListener1 implements View.OnClickListener {
	final LeaveMsgHandleActivity owner;
	LeaveMsgHandleTabListener1( final LeaveMsgHandleActivity owner ) {
		this.owner = owner;
	}
	@Override
	public void onClick( View v ) {
		owner.viewPager.setCurrentItem( 1 );
		owner.setTabSelected( 1 );
	}
}
