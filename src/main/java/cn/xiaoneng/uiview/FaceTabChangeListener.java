package cn.xiaoneng.uiview;

import android.support.v4.view.ViewPager;

class FaceTabChangeListener implements ViewPager.OnPageChangeListener
{
	final FaceRelativeLayout owner;
	
	FaceTabChangeListener(FaceRelativeLayout layout)
	{
		owner = layout;
	}
	
	/**
	 * The first and last positions are edges: landing on either moves the pager one step inward.
	 * currentPage is the position minus 1.
	 */
	@Override
	public void onPageSelected(int arg0)
	{
		owner.currentPage = arg0 - 1;
		if(arg0 == owner.dotViews.size()-1 || arg0 == 0)
		{
            if(arg0 == 0)
            {
            	owner.facePager.setCurrentItem(arg0 + 1);
            }
            else
            {
            	owner.facePager.setCurrentItem(arg0 -1);
            }
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
		
	}
}
