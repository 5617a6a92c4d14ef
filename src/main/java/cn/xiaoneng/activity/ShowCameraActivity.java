/*
 * Creates an empty image entry in the media store and has the camera app write its capture to that
 * Uri. On RESULT_OK it passes the Uri to ShowAlbumActivity.sendPicture, which copies and sends the
 * picture; the screen finishes on any result.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The screen of the input bar's plus-menu item that takes a picture with the camera
 * (ACTION_IMAGE_CAPTURE, into a new entry of the media store) and sends it in the current chat.
 */
public class ShowCameraActivity extends Activity {
	static final int REQUEST_CAPTURE = 2;
	Uri pictureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Uri is kept in a field because the camera's result intent need not carry it.
		pictureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is not checked here, since the picture is read from pictureUri.
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			ShowAlbumActivity.sendPicture(this, pictureUri);
		}
		finish();
	}
}
