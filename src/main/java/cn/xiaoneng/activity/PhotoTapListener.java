/*
 * A tap on the zoomed photo hides the bottom bar if it is visible, and closes ShowPictureActivity
 * if the bar is already hidden. So after a long press shows the bar, the next tap only hides it.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.gesture.OnPhotoTapListener;
import cn.xiaoneng.util2.Logger;

class PhotoTapListener implements OnPhotoTapListener {
    final PhotoViewHandler handler;

    PhotoTapListener(PhotoViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        Logger.logEvent("tap", "onPhotoTap");

        if (handler.activity.bottomBar.getVisibility() == View.VISIBLE) {
            handler.activity.bottomBar.setVisibility(View.GONE);
        } else {
            handler.activity.finish();
        }

    }
}
