/*
 * Creates one ChatControllerImpl lazily on the first getInstance call and returns that same object
 * on every later call.
 */
package cn.xiaoneng.callback;

import cn.xiaoneng.core.ChatControllerImpl;

public class ChatControllerProvider {
    private static ChatController instance = null;

    public ChatControllerProvider() {
    }

    public static ChatController getInstance() {
        if (null == instance) {
            instance = new ChatControllerImpl();
        }
        return instance;
    }
}
