/*
 * Logs the user-track reply. The failure code reports error 702 to the client's listener when one
 * is set, while the success code needs no action.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

class UserTrackHandler extends Handler {
	final ChatClient core;

	UserTrackHandler(ChatClient core) {
		super();
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.warn("用户轨迹", "returnStr=" + msg.obj.toString());
		switch (msg.what) {
		case 10:
			
			break;
		case 20:
			if (core.listener != null) {
				core.listener.onUserTrackError(702);
			}
			break;
		}// end of switch
	}
}
