package cn.xiaoneng.chat;

/**
 * Handlers the host app may set for what the chat window leaves to it: a tapped keyword link and a
 * tapped plus-menu function. Both stay null until set, and the taps then do nothing.
 */
public class ChatManager {
    private static ChatManager instance = null;
    public LinkHandler linkHandler = null;
    public FunctionHandler controller = null;

    public interface LinkHandler {
        void onLinkClick(String url, String linkPrefix);
    }

    public interface FunctionHandler {
        void sendFunction(String id, String name, int type);
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }
}
