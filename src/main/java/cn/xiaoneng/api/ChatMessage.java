/*
 * MessageSender.onMessage fills it from the parameters of a join or leave notice.
 */
package cn.xiaoneng.api;

/**
 * A participant's notice in a chat: who joined or left, and their icon.
 */
public class ChatMessage {
    public String userId;
    public String userName;
    public int joinType;
    public String iconUrl;
    public String iconLocalPath;
}
