/*
 * On a long press of the chat title, shows or restores the SDK version text, and only when a
 * session exists. The title shown before the press goes into currentTitle. When the version
 * replaces a normal title, the old title is kept in savedTitle so a later press can put it back.
 * The press is consumed either way.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.core.ClientManager;

/**
 * 显示版本号信息的长按事件 Listener
 */
class VersionInfoLongClickListener implements View.OnLongClickListener {
    final ChatActivity activity;

    VersionInfoLongClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        //--- 长按顶部标题文字，显示SDK版本号
        if (activity.session != null) {
            String version = "星云移动客服SDK版本号:" + ClientManager.getInstance().version;
            activity.currentTitle = activity.titleText.getText().toString();
            // A hidden bar is shown with the version text and versionState set to View.GONE. A later
            // press while it is View.GONE hides the bar again.
            if (activity.titleBar.getVisibility() == View.GONE) {
                activity.titleText.setText(version);
                activity.titleBar.setVisibility(View.VISIBLE);
                activity.titleBar.bringToFront();
                activity.versionState = View.GONE;
            } else if (activity.versionState == View.GONE) {
                activity.titleBar.setVisibility(View.GONE);
            } else {
                activity.versionState = View.VISIBLE;
                if (!activity.currentTitle.equals(version)) {
                    activity.savedTitle = activity.titleText.getText().toString();
                    activity.titleText.setText(version);
                } else {
                    activity.titleText.setText(activity.savedTitle);
                }
            }
            return true;
        }
        return true;
    }
}
