/*
 * On a successful session-init reply, parses the server list for this handler's session id into
 * the shared ClientManager serverInfo, then tells the client the session is ready. A blank reply
 * or the failure code changes nothing.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

class SessionInitHandler extends Handler {
	final ChatClient core;
	private final String sessionId;

	SessionInitHandler(ChatClient core, String sessionId) {
		super();
		this.core = core;
		this.sessionId = sessionId;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 10: // 初始化会话成功
			String returnStr = msg.obj.toString();
			if (returnStr == null || returnStr.trim().length() == 0)
				return;

			ClientManager.getInstance().serverInfo = ClientManager
					.getInstance().fetchServers(sessionId, returnStr); // 解析出自己需要的server

			core.onSessionReady();
			
			break;
			
		case 20: // 初始化会话失败
			break;
			
		}// end of switch
	}
}
