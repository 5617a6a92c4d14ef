/*
 * Pages through a typed list of views, adding the view at a position to the ViewPager when the
 * page is created and removing it when it is destroyed. The view doubles as the page key. The
 * empty list the field starts with is replaced by the one passed in.
 */
package cn.xiaoneng.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    List<View> views = new ArrayList<View>();

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
