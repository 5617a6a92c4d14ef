/*
 * ViewPager whose touch swiping is off by default. While swipeEnabled is false, both touch
 * handlers return false, so the pager neither intercepts nor consumes touches and leaves them to
 * its children and parent. setCurrentItem still changes pages. setSwipeEnabled(true) restores
 * normal ViewPager touch handling.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    /**
     * Starts false. Only setSwipeEnabled changes it.
     */
    private boolean swipeEnabled = false;//是否可以滑动

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Page changes scroll in either mode: swipes when enabled, setCurrentItem always.
        super.scrollTo(x, y);
    }

    /**
     * Both setCurrentItem overloads only delegate to ViewPager, so programmatic page changes work
     * whatever swipeEnabled is.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);

    }

    public void setSwipeEnabled(boolean enable) {
        this.swipeEnabled = enable;
    }
}
