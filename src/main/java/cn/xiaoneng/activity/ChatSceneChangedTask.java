package cn.xiaoneng.activity;

import cn.xiaoneng.util2.Logger;

/**
 * Refreshes the scene controller only when one is set. Exceptions from refresh are logged and
 * dropped.
 */
class ChatSceneChangedTask implements Runnable {
    final ChatActivity activity;

    ChatSceneChangedTask(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            if (this.activity.sceneController != null) {
                this.activity.sceneController.refresh();
            }
        } catch (Exception e) {
            Logger.d("Exception onChatSceneChanged:", e.toString());
        }
    }
}
