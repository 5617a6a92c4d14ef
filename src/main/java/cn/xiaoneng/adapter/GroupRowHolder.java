/*
 * Caches the title, count and arrow views of an inner group row and fills them from the bound
 * object, with ExpandableGroupAdapter passing the expansion state and child count.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;

class GroupRowHolder{
	
	private TextView titleView;
	
	private TextView countView;
	
	private ImageView arrowView;
	
	final ExpandableGroupAdapter owner;

	public GroupRowHolder(ExpandableGroupAdapter owner,View convertView) {
		
		super();
		this.owner = owner;
		
		this.titleView = (TextView) convertView.findViewById(R.id.tv_consult_by_labels_group_title_title);		
		this.countView = (TextView) convertView.findViewById(R.id.tv_consult_by_labels_group_title_count);
		this.arrowView = (ImageView) convertView.findViewById(R.id.iv_consult_by_labels_group_title_arrow);
	}
	
	public void bind(Object obj,boolean isExpand,int count){
		
		if(obj instanceof ConsultTypeGroup){
			
			this.titleView.setText(((ConsultTypeGroup)obj).getGroupName());
			// The count comes from the caller, not the group, so it matches the children the
			// adapter actually built.
			this.countView.setText("(" + count + ")");
			// Arrow points up while the group is expanded and down while collapsed.
			if(isExpand){
				this.arrowView.setImageResource(R.drawable.xn_icon_arrow_up);
			}else{
				this.arrowView.setImageResource(R.drawable.xn_icon_arrow_down);
			}
		}
		
		if(obj instanceof ConsultLabel){
			
			this.titleView.setText(((ConsultLabel) obj).getConsult());
			// A label row shows only its text.
			this.countView.setVisibility(View.GONE);
			this.arrowView.setVisibility(View.GONE);
		}
	}
}
