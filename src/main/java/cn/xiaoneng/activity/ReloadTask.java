/*
 * Loads the next history page: it saves the list's item count as previousCount, increments
 * historyPage, loads that page, then resets the list view.
 */
package cn.xiaoneng.activity;

class ReloadTask implements Runnable {
    final ChatActivity activity;

    ReloadTask(ChatActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.session.previousCount = this.activity.messageListView.getCount();
        this.activity.historyPage++;
        this.activity.loadHistory(this.activity.historyPage, false);
        this.activity.messageListView.reset();
    }
}
