/*
 * Callback that PhotoZoomAttacher invokes for a confirmed single tap.
 */
package cn.xiaoneng.gesture;

import android.view.View;

/**
 * A tap on a picture, at x and y as fractions of the picture's width and height.
 */
public interface OnPhotoTapListener {

	void onPhotoTap(View view, float x, float y);

}
