package cn.xiaoneng.api;

/**
 * An item of a chat whose content the chat window shows (ChatItemClickListener); its callers
 * use it only as a type.
 */
public class ChatItem {
}
