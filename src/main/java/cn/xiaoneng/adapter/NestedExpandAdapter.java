/*
 * Adapts a list of ConsultTypeGroup objects to an outer two-level list in which each child row
 * holds its own inner ExpandableListView. A ConsultTypeGroup child gets an inner
 * ExpandableGroupAdapter over just that group, while a ConsultLabel child shows a title over an
 * empty inner list. Expand and collapse listeners on each inner list call refreshHeight, which
 * measures the inner rows and sets that list's height to their sum. Clicks on inner rows reach the
 * callback set through setListener, tagged with the outer positions.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.util2.XmlUtil;

public class NestedExpandAdapter extends BaseExpandableListAdapter{

	private Context context;
	private ArrayList groups;
	private ArrayList childData = new ArrayList();
	/**
	 * Package-visible so ChildClickListener can read it; null means inner clicks are ignored.
	 */
	ChildClickCallback listener;
	
	public NestedExpandAdapter(Context context,ArrayList data){
		
		this.context = context;
		
		this.groups = data;
		
		this.childData = XmlUtil.mergeGroupChildren(this.groups); 
			
	}
	
	/*  根据展开状态刷新内部列表的高度
	 * 
	 * */
	final void refreshHeight(ExpandableListView mExplistView,int groupPosition,boolean isExpand){

		// Measures with the inner list's own adapter, which must be an ExpandableGroupAdapter for
		// the cast below.
		int totalHeight = 0;
		int dividerHeight = 0;
		if(mExplistView.getExpandableListAdapter() != null){
			ExpandableGroupAdapter adapter = (ExpandableGroupAdapter)mExplistView.getExpandableListAdapter();
			int count = adapter.getChildrenCount(groupPosition);
			View titleView = adapter.getGroupView(groupPosition, isExpand, null, mExplistView);
			// A spec of 0 is UNSPECIFIED with size 0, so each row reports its full natural height.
			titleView.measure(0, 0);
			totalHeight += titleView.getMeasuredHeight();
			// Collapsed groups add only the title height. Example: a 40-pixel title and three
			// 30-pixel children give 130 expanded and 40 collapsed, before dividers.
			if(isExpand){
				for(int i = 0 ; i < count; i++){
					View listItem = adapter.getChildView(groupPosition, i, isExpand, null, mExplistView);
		            listItem.measure(0, 0);
		            totalHeight += listItem.getMeasuredHeight();
				}
			}
			// Dividers add count-1 gaps; getChildView sets the divider height to 0, so for lists
			// built there this adds nothing.
			dividerHeight = mExplistView.getDividerHeight() * (count-1);
		}
		
		// With no adapter set, both totals stay 0 and the list is given zero height.
		ViewGroup.LayoutParams mParmas = mExplistView.getLayoutParams();
		mParmas.height = totalHeight + dividerHeight;
		mExplistView.setLayoutParams(mParmas);
		mExplistView.requestLayout();
	}	
	public void setListener(ChildClickCallback listener){
		this.listener =listener;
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
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {

		// Inflates a fresh row on every call and ignores convertView, so each row gets a new inner
		// list and adapter.
		convertView = LayoutInflater.from(context).inflate(R.layout.xn_consult_by_labels_lv_item, parent, false);
		ExpandableListView mExplistView = (ExpandableListView) convertView.findViewById(R.id.elv_exlistview_consultbylabel_item);
		mExplistView.setDividerHeight(0);
		mExplistView.setChildDivider(null);
		mExplistView.setGroupIndicator(null);
		mExplistView.setDivider(null);
		TextView title = (TextView) convertView.findViewById(R.id.tv_consult_by_labels_lv_item_title);
		View overLine = convertView.findViewById(R.id.view_consult_by_labels_lv_item_overline);
		ArrayList childList = new ArrayList();
		Object obj = getChild(groupPosition, childPosition);
		// A label child shows its text as a visible title and leaves childList empty, so its inner
		// list has no groups.
		if(obj instanceof ConsultLabel){
			title.setVisibility(View.VISIBLE);
			overLine.setVisibility(View.VISIBLE);
			title.setText(((ConsultLabel) obj).getConsult());
		}else if(obj instanceof ConsultTypeGroup){
			// A group child becomes the single group of the inner list, so the expand and collapse
			// listeners see group position 0.
			childList.add(obj);
		}
		
		ExpandableGroupAdapter adapterExpand = new ExpandableGroupAdapter(context, childList);
		mExplistView.setVisibility(View.VISIBLE);
		mExplistView.setAdapter(adapterExpand);
		childList = XmlUtil.mergeGroupChildren(childList);
		mExplistView.setOnGroupExpandListener(new GroupExpandListener(this,mExplistView));
		mExplistView.setOnGroupCollapseListener(new GroupCollapseListener(this, mExplistView));
		// Each inner list's click listener carries this row's outer group and child positions.
		mExplistView.setOnChildClickListener(new ChildClickListener(this, groupPosition, childPosition));
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList items = (ArrayList) this.childData.get(groupPosition);
		return items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  this.groups.get(groupPosition);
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
		//title标题
		NestedGroupHolder holder = null;		
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xn_consult_by_label_child_lv_group,parent, false);
			holder = new NestedGroupHolder(this, convertView);
			convertView.setTag(holder);
		}else{
			holder = (NestedGroupHolder)convertView.getTag();
		}
		// The arrow is set here rather than in the holder: up when expanded, down when collapsed.
		ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_consultbylabel_child_listgroup_arrow);
		if(isExpanded){
			iconView.setImageResource(R.drawable.xn_icon_arrow_up);
		}else{
			iconView.setImageResource(R.drawable.xn_icon_arrow_down);
		}
		// Each group must be a ConsultTypeGroup for this cast; its count is the size of its merged
		// child list.
		holder.bind((ConsultTypeGroup)this.groups.get(groupPosition), getChildrenCount(groupPosition));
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
