/*
 * Caches the three views of an inner child row and fills them from either a ConsultTypeGroup or a
 * ConsultLabel; any other object leaves the views as they were.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;

class ChildRowHolder{
	
	private TextView titleView;
	
	private TextView countView;
	
	private ImageView arrowView;
	
	final ExpandableGroupAdapter owner;

	public ChildRowHolder(ExpandableGroupAdapter owner,View convertView) {
		
		super();
		this.owner = owner;
		
		this.titleView = (TextView) convertView.findViewById(R.id.tv_group_title_child_title);		
		this.countView = (TextView) convertView.findViewById(R.id.tv_group_title_child_count);
		this.arrowView = (ImageView) convertView.findViewById(R.id.iv_group_title_child_arrow);
	}
	
	public void bind(Object obj){
		
		if(obj instanceof ConsultTypeGroup){
			
			// Counts both lists, so a group with 2 groups and 3 subgroups shows "(5)".
			int count = ((ConsultTypeGroup)obj).getGroups().size() + ((ConsultTypeGroup)obj).getSubGroups().size();
			
			this.titleView.setText(((ConsultTypeGroup)obj).getGroupName());
			this.countView.setText("(" + count + ")");
			// Made visible again because a recycled row may last have been bound to a label, which
			// hides these views.
			this.countView.setVisibility(View.VISIBLE);
			this.arrowView.setVisibility(View.VISIBLE);
		}
		
		if(obj instanceof ConsultLabel){
			
			this.titleView.setText(((ConsultLabel) obj).getConsult());
			this.countView.setVisibility(View.GONE);
			this.arrowView.setVisibility(View.GONE);
		}
	}
}
