/*
 * Page listener for the emoji pager that stores the current page and pushes selection away from
 * the first and last pager positions.
 */
package cn.xiaoneng.uiview;

import android.support.v4.view.ViewPager;

class FaceTabChangeListener implements ViewPager.OnPageChangeListener
{
	final FaceRelativeLayout owner;
	
	FaceTabChangeListener(FaceRelativeLayout layout)
	{
		owner = layout;
	}
	
	@Override
	public void onPageSelected(int position)
	{
		// The page index is the pager position minus one, so position 1 becomes page 0.
		owner.currentPage = position - 1;
		// At position 0 or the last dotViews index, the pager moves one step inward. For example,
		// with 6 dots, 0 goes to 1 and 5 goes to 4.
		if(position == owner.dotViews.size()-1 || position == 0)
		{
            if(position == 0)
            {
            	owner.facePager.setCurrentItem(position + 1);
            }
            else
            {
            	owner.facePager.setCurrentItem(position -1);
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
