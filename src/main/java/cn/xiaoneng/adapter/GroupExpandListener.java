/*
 * On expansion of a group in the inner list it was built for, asks the owning NestedExpandAdapter
 * to recompute that list's height including every child row.
 */
package cn.xiaoneng.adapter;

import android.widget.ExpandableListView;

/* 监听NestedExpandAdapter展开
 */
class GroupExpandListener implements ExpandableListView.OnGroupExpandListener{
	
	final NestedExpandAdapter owner;
	private final ExpandableListView listView;
	
	GroupExpandListener(NestedExpandAdapter owner,ExpandableListView listView){
		this.owner=owner;
		this.listView = listView;
	}
	@Override
	public void onGroupExpand(int groupPosition) {

		this.owner.refreshHeight(listView,groupPosition,true);
	}
}
