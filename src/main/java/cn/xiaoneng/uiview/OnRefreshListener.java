/*
 * Called by XNListView when a pull-down that passed the header threshold is released.
 */
package cn.xiaoneng.uiview;

public interface OnRefreshListener
{

    void onRefresh();
}
