package cn.xiaoneng.activity;

import android.view.View;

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
        if (activity.chatSession != null) {
            String version = "星云移动客服SDK版本号:" + activity.chatSession.sdkVersion;
            // Captures the title as shown before this press changes it, so the toggle below
            // compares against it.
            activity.currentTitle = activity.titleView.getText().toString();
            // A hidden bar is shown with the version text and versionState set to 8. A later press
            // while it is 8 hides the bar again.
            if (activity.titleBar.getVisibility() == View.GONE) {
                activity.titleView.setText(version);
                activity.titleBar.setVisibility(View.VISIBLE);
                activity.titleBar.bringToFront();
                activity.versionState = 8;
            } else if (activity.versionState == 8) {
                activity.titleBar.setVisibility(View.GONE);
            } else {
                activity.versionState = View.VISIBLE;
                // With the bar visible, each press swaps between the version text and savedTitle.
                if (!activity.currentTitle.equals(version)) {
                    activity.savedTitle = activity.titleView.getText().toString();
                    activity.titleView.setText(version);
                } else {
                    activity.titleView.setText(activity.savedTitle);
                }
            }
            // The long press is consumed in every case, even with no session.
            return true;
        }
        return true;
    }
}
