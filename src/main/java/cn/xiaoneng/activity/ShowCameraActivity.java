package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ClientManager;

import java.io.File;

/**
 * The screen of the input bar's plus-menu item that takes a picture with the camera
 * (ACTION_IMAGE_CAPTURE, into a new file of the picture folder) and sends it in the current chat.
 */
public class ShowCameraActivity extends Activity {
	static final int REQUEST_CAPTURE = 2;
	File pictureFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureFile = newPictureFile();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && pictureFile.length() > 0) {
			MessageSender.getInstance().sendPicture(ChatControllerImpl.getInstance().getCurrentChatId(), pictureFile.getAbsolutePath());
		}
		finish();
	}

	/** A new file in the picture folder (xn_pic_dir), named by the time. */
	static File newPictureFile() {
		File dir = new File((String) ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir"));
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + "_kf.jpg");
	}
}
