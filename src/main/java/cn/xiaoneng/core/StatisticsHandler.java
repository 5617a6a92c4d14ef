/*
 * Only logs the statistics reply text; codes 10 and 20 take no further action.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

class StatisticsHandler extends Handler {
	final ChatClient core;

	StatisticsHandler(ChatClient core) {
		super();
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.warn("统计服务", "returnStr=" + msg.obj.toString());

		switch (msg.what) {
		case 10:
			
			break;
		case 20:
			
			break;

		}// end of switch
	}
}
