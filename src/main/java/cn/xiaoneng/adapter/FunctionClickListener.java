package cn.xiaoneng.adapter;

import android.view.View;

import cn.xiaoneng.api.ChatFunction;
import cn.xiaoneng.chat.ChatManager;

/**
 * Sends the tapped function with "0" as the first argument. It does nothing while ChatManager has
 * no controller.
 */
class FunctionClickListener implements View.OnClickListener {
    final MessageFunctionAdapter adapter;
    private final ChatFunction item;

    FunctionClickListener(MessageFunctionAdapter adapter, ChatFunction item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (ChatManager.getInstance().controller != null) {
            ChatManager.getInstance().controller.sendFunction("0", item.title, item.type);
        }
    }
}
