/*
 * Turns the leave-message reply code into a flag for the controller: what 10 passes 1, what 20
 * passes 0, and any other code is ignored.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

public class LeaveMsgReplyHandler extends Handler{
	final ChatControllerImpl core;
	public LeaveMsgReplyHandler(ChatControllerImpl core)
	{
		super();
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Logger.info("留言返回", "msg.obj.toString()="+msg.obj.toString());
		switch(msg.what) 
		{
		case 10:
			core.onLeaveMsgReply(1); 
			break;
		case 20:
			core.onLeaveMsgReply(0); 
			break;
		default:
			break;
		}// end of switch
	}
}
