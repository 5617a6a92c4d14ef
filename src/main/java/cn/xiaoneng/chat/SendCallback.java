/*
 * ChatClient.postFile hands it on with the message whose file it uploads.
 */
package cn.xiaoneng.chat;

import cn.xiaoneng.message.BaseMessage;

/**
 * Told whether a message's upload (and so the message) went through.
 */
public interface SendCallback {

	void onSendResult(boolean success, BaseMessage message);

}
