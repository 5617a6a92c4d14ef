/*
 * Turns an HTTP result into a Message for the Handler it was built with.
 */
package cn.xiaoneng.util2;

import android.os.Handler;
import android.os.Message;

/**
 * Hands an HTTP reply to a Handler: what 10 with the body text, or what 20 with "网络异常" on failure.
 */
public class HttpHandlerWrapper {

	private final Handler handler;

	public HttpHandlerWrapper(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 发送请求结果, body为null表示请求失败
	 */
	public void onResult(String body) {
		// obtainMessage takes a pooled Message that already targets this handler.
		Message msg = handler.obtainMessage();
		if (body != null) {
			msg.what = 10;
			msg.obj = body;
		} else {
			msg.what = 20;
			msg.obj = "网络异常";
		}
		// Queues the message for the handler's Looper thread, so the handler's code runs there and
		// not on the calling pool thread.
		handler.sendMessage(msg);
	}
}
