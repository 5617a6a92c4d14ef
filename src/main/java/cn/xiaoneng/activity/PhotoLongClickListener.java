/*
 * A long press on the zoomable photo shows ShowPictureActivity's bottom bar, reached through the
 * owning PhotoViewHandler.
 */
package cn.xiaoneng.activity;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {
    final PhotoViewHandler handler;

    PhotoLongClickListener(PhotoViewHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onLongClick(View view) {
        handler.activity.bottomBar.setVisibility(View.VISIBLE);
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
