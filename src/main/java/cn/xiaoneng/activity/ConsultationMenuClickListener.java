/*
 * Toggles the status popup menu from the top bar. The first click measures the top of the window's
 * visible frame and caches it as popupYOffset. Each click then either shows the menu or dismisses
 * the open one and clears it.
 */
package cn.xiaoneng.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * 会话列表顶部状态栏的 Listener
 */
class ConsultationMenuClickListener implements View.OnClickListener {
    final ConsultationActivity activity;

    ConsultationMenuClickListener(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The measurement is taken only while the cached value is 0, so a measured top of 0 is
        // taken again on the next click.
        if (activity.popupYOffset == 0) {
            Rect frame = new Rect();
            /**
             * 计算状态栏高度
             */
            frame.set(0, 0, 0, activity.screenHeight * 1 / 24);
            // This call overwrites the preset rect, and its top becomes the offset.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            activity.popupYOffset = frame.top;
        }

        if (activity.popupWindow == null) {
            activity.showPopupMenu(v);
        } else {
            activity.popupWindow.dismiss();
            activity.popupWindow = null;
        }
    }
}
