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
                activity.chatManager = new PhotoZoomAttacher(activity.pictureView);
                activity.chatManager.setOnPhotoTapListener(new PhotoTapListener(this));
                activity.chatManager.setOnLongClickListener(new PhotoLongClickListener(this));
                break;
            }
            default: {
                break;
            }
        }
    }
}
