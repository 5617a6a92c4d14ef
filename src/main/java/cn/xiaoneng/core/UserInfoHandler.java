/*
 * After a success reply, sets the shared ClientManager serverInfo to the servers for this session.
 * It then sends a GET for user info to that server, and the stored callback handler receives the
 * response.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Logger;

class UserInfoHandler extends Handler {
    final ChatClient core;
    private final String sessionId;
    private final Handler callbackHandler;
    private final String userInfoParams;

    UserInfoHandler(ChatClient core, String sessionId, Handler callbackHandler, String userInfoParams) {
	super();
	this.core = core;
	this.sessionId = sessionId;
	this.callbackHandler = callbackHandler;
	this.userInfoParams = userInfoParams;
    }

    @Override
    public void handleMessage(Message msg) {
	super.handleMessage(msg);
	Logger.warn("用户轨迹", "returnStr=" + msg.obj.toString());
	switch (msg.what) {
	case 10:
	    try {
		String returnStr = msg.obj.toString();
		if (returnStr == null || returnStr.trim().length() == 0)
		    return;

		ClientManager.getInstance().fetchServers(sessionId, returnStr);
		ClientManager.getInstance().serverInfo = ClientManager.getInstance().getServers(sessionId);
		if (ClientManager.getInstance().serverInfo != null) {
		    String serverUrl = ClientManager.getInstance().serverInfo.serverUrl;
		    if (serverUrl != null && serverUrl.trim().length() != 0) {
			// The URL is the server URL, then /userinfo.php?, then the stored parameters, so
			// server s with params a=1 gives s/userinfo.php?a=1. Nothing is sent when the URL is
			// null or blank.
			HttpClient.getInstance().get(
				new HttpHandlerWrapper(this.callbackHandler),
				(new StringBuilder(String.valueOf(serverUrl)))
					.append("/userinfo.php?")
					.append(this.userInfoParams).toString(),
				this.callbackHandler, null);
		    }
		}
	    } catch (Exception e) {

		// Failures are only logged, and the callback handler then gets no message from this
		// handler.
		Logger.error("Exception", e.toString());

	    }
	    break;
	}
    }
}
