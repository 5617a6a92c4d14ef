/*
 * Runnable that passes the activity's current session to refreshSession when run.
 */
package cn.xiaoneng.activity;

class RefreshTask implements Runnable {
    final ChatActivity activity;

    RefreshTask(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.refreshSession(this.activity.session);
    }
}
