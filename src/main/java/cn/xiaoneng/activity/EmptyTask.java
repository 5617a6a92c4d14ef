/*
 * Runnable holding a ChatActivity whose run does nothing at all.
 */
package cn.xiaoneng.activity;

class EmptyTask implements Runnable {
    final ChatActivity activity;

    EmptyTask(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
    }
}
