/*
 * MessageSender.sendLeaveMessage URL-encodes each field into its request, so name, phone, email
 * and content must not be null.
 */
package cn.xiaoneng.api;

/**
 * A message left from the leave-message form, and the visitor of the chat who left it.
 */
public class ItemData {
    public String name;
    public String phone;
    public String email;
    public String content;
    public String userId;
    public String userName;
}
