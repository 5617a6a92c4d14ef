/*
 * Declares the callbacks a chat component uses to hand off its data: status codes, per-id status,
 * chat settings, notification state, guest lists, visitor info, messages, session info and message
 * history. Most calls are keyed by an id string, and some also take a session id. Deleting records
 * and clearing history are selected only by an int type.
 */
package cn.xiaoneng.api;

import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.api.VisitorInfo;

import java.util.List;

public interface ChatDataApi {
    void handleStatusCode(int statusCode);

    void updateStatus(String id, int status);

    void saveChatSetting(String id, int type, int value, int flag);

    void saveNotifyState(String id, int type, int state, String content);

    void saveGuestList(String id, int type, String key, List guests);

    void saveVisitorInfo(String id, VisitorInfo visitorInfo);

    void updateGuestName(String id, String name);

    void saveMessage(String id, String sessionId, ChatMessage message);

    void saveMessageWithRead(String id, String sessionId, ChatMessage message, boolean isRead);

    void saveSessionInfo(String id, String sessionId, String name, String info, int type);

    /**
     * Takes both a list and a single BaseMessage plus a count; the interface leaves their relation
     * to the implementation.
     */
    void saveMessageHistory(String id, List messages, BaseMessage message, int count);

    void deleteRecord(int type);

    void deleteMessage(String id, String messageId);

    void updateMessage(String id, String sessionId, ChatMessage message);

    void clearHistory(int type);
}
