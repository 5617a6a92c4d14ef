/*
 * Forwards every tab switch to TabHostActivity.highlightTab with the new tab's tag, so the tab
 * styling follows the selection.
 */
package cn.xiaoneng.activity;

import android.widget.TabHost;

/**
 * <p>Description: 标签切换时改变样式</p>
 *
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
    final TabHostActivity activity;

    TabChangeListener(TabHostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabName) {
        activity.highlightTab(tabName);
    }

}
