/*
 * Has no layout of its own: onCreate launches the gallery picker at once, and onActivityResult
 * sends the chosen picture through sendPicture. The screen finishes on any result, so cancelling
 * just closes it. ShowCameraActivity reuses sendPicture for the camera's picture.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The screen of the input bar's plus-menu item that picks a picture from the gallery
 * (ACTION_PICK) and sends a copy of it, in the picture folder, in the current chat.
 */
public class ShowAlbumActivity extends Activity {
	static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result intent and its Uri are required; a cancel or an empty result sends
		// nothing.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			sendPicture(this, data.getData());
		}
		finish();
	}

	/** Copies the picture at uri into a new file of the picture folder and sends it in the current chat. */
	static void sendPicture(Activity activity, Uri uri) {
		try {
			// The folder path is the xn_pic_dir entry of the client's flash server map; mkdirs
			// creates it if missing.
			File dir = new File((String) ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir"));
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + "_kf.jpg");
			InputStream in = activity.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			// The message carries the copy's absolute path, not the content Uri.
			MessageSender.getInstance().sendPicture(ChatControllerImpl.getInstance().getCurrentChatId(), file.getAbsolutePath());
		} catch (Exception e) {
			// Any failure, such as a missing map entry or an unreadable Uri, is only logged;
			// nothing is sent and the caller still finishes.
			Logger.error("Exception ShowAlbumActivity:", e.toString());
		}
	}
}
