/*
 * Finishes one file upload for the message and callback given at construction. The outcome is
 * reported through callback.onSendResult. A failure reply while the client's posting flag is set
 * triggers one resend instead of a report. An empty or error reply reports failure. A JSON reply
 * copies the uploaded URLs, names and sizes into the message and reports success.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.chat.SendCallback;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util2.Logger;

import org.json.JSONObject;

class PostFileHandler extends Handler {
	final ChatClient core;

	private final SendCallback callback;
	private final BaseMessage message;

	PostFileHandler(ChatClient core, SendCallback callback, BaseMessage message) {
		super();
		this.core = core;
		this.callback = callback;
		this.message = message;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg != null) {
			try {
				if (msg.what == 20 && core.posting) {
					// 首次上传失败时重试一次
					core.posting = false;
					core.sendFile(callback, message);
				} else if (msg.obj == null || msg.obj.toString() == null
						|| msg.obj.toString().trim().length() == 0
						|| msg.obj.toString().equals("网络异常")) {
					callback.onSendResult(false, message);
				} else {
					Logger.info("startposttt", "postFile:" + msg.obj.toString());
					// Text that is not JSON, a missing key, or a message whose class does not
					// match its msgType throws, and the catch below reports the send as failed.
					JSONObject jsObject = new JSONObject(msg.obj.toString());

					// Types 2, 6 and 4 fill picture, voice and file fields. Any other type is
					// reported as sent unchanged. A url of "u?a=1&amp;b=2" becomes the thumb
					// "u?a=1&b=2&sw=300&sh=300".
					if (message.msgType == 2) {
						((PictureMessage) message).pictureThumb = jsObject
								.getString("url").replace("&amp;", "&")
								+ "&sw=300&sh=300";
						((PictureMessage) message).pictureSource = jsObject
								.getString("sourceurl").replace("&amp;", "&");
						((PictureMessage) message).pictureName = jsObject
								.getString("oldfile");
						((PictureMessage) message).fileSize = jsObject
								.getString("size");
					} else if (message.msgType == 6) {
						((VoiceMessage) message).voiceUrl = jsObject.getString(
								"url").replace("&amp;", "&");
						((VoiceMessage) message).voiceMp3Url = jsObject
								.getString("mp3").replace("&amp;", "&");
						((VoiceMessage) message).voiceName = jsObject
								.getString("oldfile");
						((VoiceMessage) message).fileSize = jsObject
								.getString("size");
						((VoiceMessage) message).voiceLength = jsObject
								.getInt("length");
						Logger.info("上传语音文件", "jsObject.toString()="
								+ jsObject.toString());
					} else if (message.msgType == 4) {
						((FileMessage) message).fileUrl = jsObject.getString(
								"url").replace("&amp;", "&");
						((FileMessage) message).fileName = jsObject
								.getString("oldfile");
						((FileMessage) message).fileSize = jsObject
								.getString("size");
					}

					Logger.info("startposttt", "postFile:" + message.msgType);
					callback.onSendResult(true, message);

				}
			} catch (Exception e) {
				Logger.error("Exception", e.toString());
				callback.onSendResult(false, message);

			}
		}
	}
}
