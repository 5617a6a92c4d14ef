/*
 * Opens the chat for a tapped row of the consultation list. The row's ChatConfig is read from the
 * shared consultManager. The provider's startChat is then called twice: first with the
 * application, session id and site id, then with 102 and the user's id, name and icon. After that,
 * ChatActivity is launched.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.util2.Logger;

/**
 * 会话列表 Item 点击事件的 Listener
 */
class ConsultationItemClickListener implements AdapterView.OnItemClickListener {
    final ConsultationActivity activity;

    ConsultationItemClickListener(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log("ConsultationActivity # messageListView # onItemClickListener # position: " + position);
        try {
            // Subtracting 1 maps list position 1 to chatConfigs index 0. Any exception from this
            // lookup or from the start calls is caught and printed below, and then no activity
            // opens.
            ChatConfig chatConfig = ConsultationActivity.consultManager.chatConfigs.get(position - 1);
            if (chatConfig == null) {
                return;
            }
            String sid = chatConfig.getSessionId();
            ChatControllerProvider.getInstance().startChat(XNApplication.instance, sid, chatConfig.getSiteId(), null, null,
                    null, false);
            ChatControllerProvider.getInstance().startChat(102, sid, null, chatConfig.getUserId(),
                    chatConfig.getUserName(), chatConfig.getUserIcon());
            Intent intent = new Intent(ConsultationActivity.instance, ChatActivity.class);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
