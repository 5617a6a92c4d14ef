/*
 * Plain mutable holder with public fields and no logic; callers read and write the fields
 * directly.
 */
package cn.xiaoneng.api;

/**
 * The settings of one chat window: the link keyword and prefix that messages are scanned for, and
 * the agent's icon.
 */
public class ChatConfig {
    public String linkKeyword;
    public String linkPrefix;
    public String iconUrl;
    public String iconLocalPath;
    /** True once the chat has been rated. */
    public boolean evaluation;
}
