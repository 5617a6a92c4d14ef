/*
 * Receives row clicks from lists nested inside NestedExpandAdapter child rows.
 */
package cn.xiaoneng.adapter;

public interface ChildClickCallback {
	
	public void onChildSelected(int groupPosition, int childGroupPosition, int childPosition);

}
