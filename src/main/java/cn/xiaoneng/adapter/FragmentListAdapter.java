/*
 * Pages through a given list of fragments in order. A null list gives a pager with no pages, and
 * each element must be a support Fragment because getItem casts it.
 */
package cn.xiaoneng.adapter;

import java.util.ArrayList;

public class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private ArrayList fragments = null;

    public FragmentListAdapter(android.support.v4.app.FragmentManager fm, ArrayList fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return this.fragments != null ? (android.support.v4.app.Fragment) this.fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return this.fragments != null ? this.fragments.size() : 0;
    }
}
