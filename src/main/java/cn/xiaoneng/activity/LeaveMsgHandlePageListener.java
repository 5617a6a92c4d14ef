/*
 * Keeps the owner's tab highlight in step with the ViewPager by passing each newly selected page
 * index to setTabSelected. The scroll callbacks do nothing.
 */
package cn.xiaoneng.activity;

class LeaveMsgHandlePageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final LeaveMsgHandleActivity owner;
	LeaveMsgHandlePageListener(final LeaveMsgHandleActivity o) {
		this.owner = o; 
	}

	/** 页面切换时同步选中标签 */
	@Override
	public void onPageSelected(int position) {
		owner.setTabSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
