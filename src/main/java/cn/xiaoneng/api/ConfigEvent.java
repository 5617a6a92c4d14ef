/*
 * MessageSender.sendMessage copies every field into a StyledTextMessage unchanged.
 */
package cn.xiaoneng.api;

/**
 * A text message to send with its style, as StyledTextMessage keeps it.
 */
public class ConfigEvent {
    public String content;
    public int fontSize;
    public String color;
    public boolean bold;
    public boolean italic;
    public boolean underline;
}
