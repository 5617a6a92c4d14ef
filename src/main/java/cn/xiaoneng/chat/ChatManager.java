/*
 * Holds one process-wide set of public handler fields that the chat window calls into and the host
 * app fills in. getInstance creates the shared instance on first use and returns it afterwards, so
 * every setter and every caller sees the same fields.
 */
package cn.xiaoneng.chat;

/**
 * Handlers the host app may set for what the chat window leaves to it: a tapped keyword link, a
 * tapped plus-menu function, the end of a chat, and the state of the chat's visitor. Each stays
 * null until set, and what it would handle then does nothing.
 */
public class ChatManager {
    private static ChatManager instance = null;
    public LinkHandler linkHandler = null;
    public FunctionHandler controller = null;
    public ChatEndListener chatListener = null;
    public VisitorHandler visitorHandler = null;
    public StatusHandler statusHandler = null;

    public interface LinkHandler {
        void onLinkClick(String url, String linkPrefix);
    }

    public interface FunctionHandler {
        void sendFunction(String id, String name, int type);
    }

    /** The agent ended a chat from its end bar: type 1 ended it, 2 also closed it. */
    public interface ChatEndListener {
        void onChatEnd(String settingId, String summary, int type);
    }

    /** The agent cancelled (0) or marked online (1) the visitor of the chat sessionId. */
    public interface VisitorHandler {
        void setVisitorState(String sessionId, int state);
    }

    /** The chat's visitor is online (or not) in this state. */
    public interface StatusHandler {
        void notifyState(boolean online, int state);
    }

    /**
     * Lazily creates the single instance; later calls return the same object, so handlers assigned
     * through one reference are seen through all others.
     */
    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }
}
