/*
 * Keeps one shared uploader. postFile marks the attempt as posting and hands off to sendFile.
 * sendFile runs the HTTP upload on a new background thread and posts the outcome to a
 * PostFileHandler made on the caller's thread. The network work never runs on the caller's thread;
 * only the handler's messages come back to it.
 */
package cn.xiaoneng.core;

import cn.xiaoneng.chat.SendCallback;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the file of a picture (2) or voice (6) message to the file server (the address book's
 * fileserver, loginUser.fileServer): POST fileserver + "upload?oldfile=name&length=seconds" with
 * the file as the body. PostFileHandler reads the reply on the calling thread: what 10 with
 * the reply, what 20 on a failure (retried once).
 */
public class ChatClient {
	private static ChatClient instance = null;
	/** Set while a first upload attempt may still be retried. */
	boolean posting = false;

	public static ChatClient getInstance() {
		if (instance == null) {
			instance = new ChatClient();
		}
		return instance;
	}

	/** Uploads the message's file, then tells callback; call on a thread with a Looper. */
	public void postFile(SendCallback callback, BaseMessage message) {
		posting = true;
		sendFile(callback, message);
	}

	/**
	 * The handler is created on the caller's thread, before the worker starts.
	 */
	void sendFile(SendCallback callback, final BaseMessage message) {
		final PostFileHandler handler = new PostFileHandler(this, callback, message);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Type 2 reads the picture path; every other type is read as a voice message.
					String path = message.msgType == 2 ? ((PictureMessage) message).pictureLocal : ((VoiceMessage) message).voiceLocalPath;
					int length = message.msgType == 6 ? ((VoiceMessage) message).voiceLength : 0;
					// The name is the text after the last '/': "/sdcard/rec/a.amr" gives "a.amr",
					// and a path without any '/' is used whole.
					String name = path.substring(path.lastIndexOf('/') + 1);
					// fileServer is joined directly with "upload", so it must end with a path
					// separator.
					URL url = new URL(GlobalParams.loginUser.fileServer + "upload?oldfile=" + URLEncoder.encode(name, "UTF-8") + "&length=" + length);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					copy(new FileInputStream(path), out);
					out.close();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					// For an error status (400 or above), getInputStream throws, which lands in
					// the catch and sends what 20.
					copy(conn.getInputStream(), reply);
					handler.obtainMessage(10, reply.toString("UTF-8")).sendToTarget();
				} catch (Exception e) {
					Logger.error("Exception sendFile:", e.toString());
					handler.obtainMessage(20, "网络异常").sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Closes the input stream when done but leaves the output open for the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
	}
}
