/*
 * Binds one chat item and its text to a listener, so a tap on the row asks
 * ChatActivity.showItemDetail to show that text as a long toast in the tapped view's context.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.api.ChatItem;

/**
 * 点击聊天条目时交给 ChatActivity 显示其内容
 */
class ChatItemClickListener implements View.OnClickListener {
    final ChatActivity activity;
    private final String text;
    private final ChatItem item;

    /**
     * text and item are fixed per listener, so each row keeps its own.
     */
    ChatItemClickListener(ChatActivity activity, String text, ChatItem item) {
        this.activity = activity;
        this.text = text;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Uses the clicked view's context, not the activity field.
        activity.showItemDetail(v.getContext(), text, item);
    }
}
