package cn.xiaoneng.client;

import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.util2.TransferData;

/**
 * Chat callbacks. Most take an id first, while onError and onFailure carry only an int code.
 */
public interface ChatEventListener {
    void onStart();

    void onError(int code);

    void onTimestamp(String id, long time);

    void onChatResponse(String id, CustomerUser user);

    void onChatNotice(String id, ChatConfig config);

    void onResultCode(String id, String code, TransferData listener);

    void onDetails(String id, String type, String content, String extra);

    void onChatResult(boolean success, CustomerUser user, String message);

    void onStatus(boolean success, String message);

    void onStop();

    void onFailure(int code);

    void onClose();
}
