/*
 * Forwards a click on a nested list's row to the owner's callback, adding the outer group and
 * child positions fixed when the listener was built.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ExpandableListView;

/* 监听NestedExpandAdapter子项的点击事件
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener{
	
	final NestedExpandAdapter owner;
	private final int groupPosition;
	private final int childPosition;
	
	ChildClickListener(NestedExpandAdapter owner,int group,int child){
		
		this.owner=owner;
		
		this.groupPosition = group;
		
		this.childPosition = child;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int clickedGroup, int clickedChild, long id) {
		if(this.owner.listener != null){
			
			this.owner.listener.onChildSelected(groupPosition,childPosition,clickedChild);
		}
		// Returning false leaves the click unconsumed, so the list's own handling still runs.
		return false;
	}
	
}
