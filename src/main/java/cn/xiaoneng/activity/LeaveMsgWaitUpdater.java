/*
 * Runnable, posted through the fragment's list view, that replaces the fragment's messages with
 * the given items, logs the count and refreshes the adapter.
 */
package cn.xiaoneng.activity;

import java.util.List;

import cn.xiaoneng.util2.Logger;

class LeaveMsgWaitUpdater implements Runnable {
		final LeaveMsgWaitFragment owner;
		private final List items;

		LeaveMsgWaitUpdater(final LeaveMsgWaitFragment owner, final List items) {
			this.owner = owner; 
			this.items = items;
		}

		@Override 
		public void run() {
			owner.messages.clear();
			owner.messages.addAll(items);
			Logger.log("留言信息", "_leavemsglist_wait.size()=" + owner.messages.size());

			owner.adapter.notifyDataSetChanged();
		}
	}
