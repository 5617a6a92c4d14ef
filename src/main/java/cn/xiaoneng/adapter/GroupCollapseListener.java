/*
 * On collapse of a group in the inner list it was built for, asks the owning NestedExpandAdapter
 * to recompute that list's height without the child rows.
 */
package cn.xiaoneng.adapter;

import android.widget.ExpandableListView;

/* 监听NestedExpandAdapter折叠
 */
class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener{
	
	final NestedExpandAdapter owner;
	private final ExpandableListView listView;
	
	GroupCollapseListener(NestedExpandAdapter owner,ExpandableListView listView){
		this.owner=owner;
		this.listView = listView;
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		
		this.owner.refreshHeight(listView,groupPosition,false);
	}

}
