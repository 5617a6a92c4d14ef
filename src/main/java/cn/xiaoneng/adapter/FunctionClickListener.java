package cn.xiaoneng.adapter;

import android.content.Intent;
import android.view.View;

import cn.xiaoneng.api.ChatFunction;
import cn.xiaoneng.chat.ChatManager;

/**
 * Opens the tapped function's screen when it has one (picture, camera); otherwise sends the
 * function with "0" as the first argument, which does nothing while ChatManager has no controller.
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
        if (item.targetActivity != null) {
            v.getContext().startActivity(new Intent(v.getContext(), item.targetActivity));
            return;
        }
        if (ChatManager.getInstance().controller != null) {
            ChatManager.getInstance().controller.sendFunction("0", item.title, item.type);
        }
    }
}
