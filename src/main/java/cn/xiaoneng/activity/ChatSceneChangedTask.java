package cn.xiaoneng.activity;

import cn.xiaoneng.util2.Logger;

/**
 * Refreshes the input bar's plus menu when the chat's settings changed, only when the bar is set.
 * Exceptions from refresh are logged and dropped.
 */
class ChatSceneChangedTask implements Runnable {
    final ChatActivity activity;

    ChatSceneChangedTask(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            if (this.activity.inputBar != null) {
                this.activity.inputBar.refreshItemAdapters();
            }
        } catch (Exception e) {
            Logger.d("Exception onChatSceneChanged:", e.toString());
        }
    }
}
