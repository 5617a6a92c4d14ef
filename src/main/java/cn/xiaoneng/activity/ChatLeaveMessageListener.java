/*
 * Opens the leave-message screen when the status text is clicked. It passes the chat's id as the
 * chatSessionId extra and starts the screen from the clicked view's context.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ChatLeaveMessageListener implements OnClickListener {
    final ChatStatusUpdater parent;

    ChatLeaveMessageListener(ChatStatusUpdater parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), LeaveMsgActivity.class);
        intent.putExtra("chatSessionId", this.parent.activity.chatId);
        v.getContext().startActivity(intent);
    }
}
