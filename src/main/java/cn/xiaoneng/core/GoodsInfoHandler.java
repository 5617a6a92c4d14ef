/*
 * Handles the goods-info reply for a chat session. It takes the session id after the reply's last
 * '@' and looks that session up on the client. On success it stores the goods text on the session
 * and passes it to the listener; on failure it flags the session.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.chat.ChatSession;
import cn.xiaoneng.util2.Logger;

class GoodsInfoHandler extends Handler {
	final ChatClient core;

	GoodsInfoHandler(ChatClient core) {
		super();
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Logger.warn("商品详情", "returnStr=" + msg.obj.toString());
		String returnStr = msg.obj.toString();
		if (returnStr == null || returnStr.trim().length() == 0)
			return;

		// 返回内容格式为 goodsInfo@chatSessionId
		String chatSessionId = returnStr.substring(returnStr
				.lastIndexOf("@") + 1);
		ChatSession chatSession = core.getChatSession(chatSessionId);
		
		Logger.info("XNSDKCore # goodinfohandler # chatsession: " + chatSession + "; chatSessionId: " + chatSessionId);
		if (chatSession == null)
			return;

		// Both codes run only for a session the client still knows. Code 20 marks the failure on
		// the session but hands the listener nulls, not the session id.
		switch (msg.what) {
		case 10:
			String goodsInfo = returnStr.substring(0, returnStr.lastIndexOf("@"));
			chatSession.goodsInfoFailed = false;
			chatSession.goodsInfo = goodsInfo;
			
			if (core.listener != null) {
				core.listener.onGoodsInfo(chatSessionId, goodsInfo);
			}
			break;
			
		case 20:
			chatSession.goodsInfoFailed = true;
			
			if (core.listener != null) {
				core.listener.onGoodsInfo(null, null);
			}
			break;
		}// end of switch
	}
}
