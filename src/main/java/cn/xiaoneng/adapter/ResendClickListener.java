/*
 * Click handler for a failed message's retry icon. It flags the message, passes it to
 * MessageSender.send with the chat controller's client id, and then swaps the failure icon for the
 * progress bar. The bar and icon are fixed at construction, so they are always the views of the
 * row this listener was bound to.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.message.BaseMessage;

/**
 * Re-sends the message through MessageSender, then shows the progress bar in place of the icon.
 */
class ResendClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    /**
     * The message object itself, so the status that MessageSender writes on it while sending is
     * visible to whoever holds the same object.
     */
    private final BaseMessage item;
    private final ProgressBar progressBar;
    private final ImageView icon;

    ResendClickListener(ChatAdapter owner, BaseMessage item, ProgressBar progressBar, ImageView icon) {
        this.owner = owner;
        this.item = item;
        this.progressBar = progressBar;
        this.icon = icon;
    }

    @Override
    public void onClick(View view) {
        // Set before send, so the message goes out with isPinned already true.
        item.isPinned = true;
        MessageSender.getInstance().send(ChatControllerImpl.getInstance().getClientId(), item);
        this.progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space, so the row's layout does not shift
        // while the bar shows.
        this.icon.setVisibility(View.INVISIBLE);
    }
}
