/*
 * Process-wide holder of the chat adapter field; getInstance creates it on the first call and
 * returns that same object afterwards.
 */
package cn.xiaoneng.chat;

import cn.xiaoneng.adapter.ChatAdapter;

/**
 * The message list of the open chat window, whose voice playback a new recording stops.
 */
public class ChatSessionManager {
	private static ChatSessionManager instance = null;
	public ChatAdapter chatAdapter = null;

	public static ChatSessionManager getInstance() {
		if (instance == null) {
			instance = new ChatSessionManager();
		}
		return instance;
	}
}
