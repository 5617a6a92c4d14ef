/*
 * Plain public-field carrier with no logic; which fields matter depends on type.
 * MessageSender.sendEvent reads evaluateScore, problemId and proposal, and send(String, ChatEvent)
 * reads type, option and extra.
 */
package cn.xiaoneng.api;

/**
 * An event in a chat, sent through MessageSender.sendEvent. Type 53 is the visitor's rating:
 * a score of 1 to 5, a solve state of 10, 20 or 30, and a proposal text. Type 56 is the end of
 * the chat sessionId (its notice from the chat channel, with extra); the agent answers it with
 * option 1 (ended) or 2 (ended and closed) through MessageSender.send.
 */
public class ChatEvent {
    public int type;
    public String sessionId;
    public int option;
    public String extra;
    public int evaluateScore;
    public int problemId;
    public String proposal;
}
