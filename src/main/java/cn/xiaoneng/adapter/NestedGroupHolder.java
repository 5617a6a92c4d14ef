/*
 * Caches the title and count views of an outer group row and writes the group name and "(count)",
 * with NestedExpandAdapter passing the group's child count; the arrow is set by the adapter.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.consult.ConsultTypeGroup;

/* NestedExpandAdapter 分组视图 */
class NestedGroupHolder{
	
	private TextView titleView;
	
	private TextView countView;
	
	final NestedExpandAdapter owner;

	public NestedGroupHolder(NestedExpandAdapter owner,View convertView) {
		
		super();
		
		this.owner = owner;
		
		this.titleView = (TextView) convertView.findViewById(R.id.tv_consult_by_labels_childgroup_title);		
		this.countView = (TextView) convertView.findViewById(R.id.tv_consult_by_labels_childgroup_count);
	}
	
	public void bind(ConsultTypeGroup group,int count){
			
		this.titleView.setText(group.getGroupName());
		this.countView.setText("(" + count + ")");
	}
}
