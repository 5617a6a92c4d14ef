/*
 * Adapts a list of groups to a two-level list, building every child list once in the constructor.
 * Group and child rows are inflated on first use and then recycled, with their view cache kept in
 * the row's tag and rebound on every call. Ids are plain positions and are not declared stable.
 * NestedExpandAdapter builds one of these per inner list and measures its rows to size that list.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

import cn.xiaoneng.util2.XmlUtil;

/**
 * Two-level adapter. Child lists come from XmlUtil.mergeGroupChildren and are indexed by group
 * position, so childData must line up with groups.
 */
public class ExpandableGroupAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private ArrayList groups;
	private ArrayList childData = new ArrayList();
	
	public ExpandableGroupAdapter(Context context,ArrayList data){
		
		this.context = context;
		
		this.groups = data;
		
		this.childData = XmlUtil.mergeGroupChildren(this.groups); 
			
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) this.childData.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		ChildRowHolder holder = null;	
		// A null convertView means a fresh row: inflate it and store its holder in the tag so
		// later calls skip the view lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.xn_consult_by_labels_lv_children, parent, false);
			holder = new ChildRowHolder(this,convertView);
			convertView.setTag(holder);
		}else{
			holder =(ChildRowHolder) convertView.getTag();
		}	
		holder.bind(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList items = (ArrayList) this.childData.get(groupPosition);
		// A null child list counts as an empty group.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Null or empty groups give null; otherwise the position goes straight to the list, which
		// throws when it is out of range.
		return this.groups != null && this.groups.size() > 0 ? this.groups.get(groupPosition) : null;
	}
	@Override
	public int getGroupCount() {
		return this.groups != null ? this.groups.size() : 0;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) { 

		GroupRowHolder holder = null;		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.xn_consult_by_labels_lv_group, parent, false);
			holder = new GroupRowHolder(this,convertView);
			convertView.setTag(holder);
		}else{
			holder =(GroupRowHolder) convertView.getTag();
		}
		// The count shown in the group row is the number of children built for that group.
		holder.bind(this.groups.get(groupPosition), isExpanded, this.getChildrenCount(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
