/*
 * Shows consult groups as an expandable list. Each ConsultGroup is a header with its name, an
 * optional key in parentheses and an arrow for its open state. Its items are LabelResponse entries
 * whose response text fills each child row. Group and child ids are their positions, and
 * hasStableIds reports true.
 */
package cn.xiaoneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.consult.ConsultGroup;
import cn.xiaoneng.consult.LabelResponse;

import java.util.List;

public class GroupListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List groups;

    public GroupListAdapter(List groups, Context ctx) {
        this.groups = groups;
        this.context = ctx;
    }

    // 重写ExpandableListAdapter中的各个方法
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // 获取某个分组中的子选项
        return ((ConsultGroup) this.groups.get(groupPosition)).getItems().get(childPosition);
    }

    /**
     * Child ids start again at 0 in each group, so they are unique only within their group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // 获取某个分组中的子选项的id
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 获取某个分组中的子选项的视图
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.xn_item_suggest_group, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_group_name);
        // Each child item is cast to LabelResponse, so a group's item list must hold only that
        // type.
        tv.setText(((LabelResponse) ((ConsultGroup) this.groups.get(groupPosition)).getItems().get(childPosition)).getResponse());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 获取某个分组中的子选项的个数
        if ((this.groups == null) || (this.groups.isEmpty())) {
            return 0;
        } else {
            return ((ConsultGroup) this.groups.get(groupPosition)).getItems().size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // 获取分组选项的数据
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // 获取分组选项的个数
        if ((this.groups == null) || (this.groups.isEmpty())) {
            return 0;
        } else {
            return this.groups.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 获取某个父选项的视图
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.xn_item_suggest_laber, null);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.guide_pull_iv);
        // The arrow is set on every call so a recycled header shows its own state, up when open
        // and down when closed.
        if (isExpanded) {
            iv.setImageResource(R.drawable.menu_up_arrow);
        } else {
            iv.setImageResource(R.drawable.menu_down_arrow);
        }

        TextView tvgrouptext = (TextView) convertView.findViewById(R.id.guide_pull_text);
        tvgrouptext.setText((((ConsultGroup) this.groups.get(groupPosition)).getGroupName()));

        TextView tvcount = (TextView) convertView.findViewById(R.id.guide_pull_num);
        // A null key leaves the count view's text unchanged, and a key "3" shows as (3).
        if (((ConsultGroup) this.groups.get(groupPosition)).getKey() != null)
            tvcount.setText("(" + ((ConsultGroup) this.groups.get(groupPosition)).getKey() + ")");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so a position keeps its id only while the group list keeps its order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 子选项可选中
        return true;
    }
}
