package cn.xiaoneng.api;

/**
 * An event in a chat, sent through MessageSender.sendEvent. Type 53 is the visitor's rating:
 * a score of 1 to 5, a solve state of 10, 20 or 30, and a proposal text.
 */
public class ChatEvent {
    public int type;
    public int evaluateScore;
    public int problemId;
    public String proposal;
}
