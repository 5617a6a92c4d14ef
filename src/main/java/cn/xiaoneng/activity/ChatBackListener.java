/*
 * Handles the chat window's back button. It marks the window inactive, lets
 * ChatActivity.handleClose keep the window open by hiding an input panel, and otherwise logs and
 * finishes the window.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.util2.Logger;

/**
 * 关闭聊窗按钮点击事件的 Listener
 */
class ChatBackListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatBackListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // isActive is cleared first, so it is already false when handleClose runs. The window
        // closes only if handleClose returns false.
        activity.isActive = false;
        if (!activity.handleClose()) {
            Logger.log("关闭聊窗ChatActivity", "8");
            activity.closeChatWindow();
        }
    }
}
