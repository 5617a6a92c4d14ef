/*
 * Attaches zoom gestures to the picture. Message what 100 wraps pictureView in a new
 * PhotoZoomAttacher and gives it tap and long-click listeners, which reach the activity through
 * this handler.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.gesture.PhotoZoomAttacher;

class PhotoViewHandler extends Handler {
    final ShowPictureActivity activity;

    PhotoViewHandler(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                // Each what 100 message replaces zoomAttacher with a fresh attacher.
                activity.zoomAttacher = new PhotoZoomAttacher(activity.pictureView);
                activity.zoomAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
                activity.zoomAttacher.setOnLongClickListener(new PhotoLongClickListener(this));
                break;
            }
            default: {
                break;
            }
        }
    }
}
