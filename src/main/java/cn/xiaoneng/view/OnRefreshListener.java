/*
 * Single callback that XNExpandableListView invokes when a pull is released into refreshing.
 */
package cn.xiaoneng.view;

/**
 * 下拉刷新监听器
 */
public interface OnRefreshListener {

    void onRefresh();
}
