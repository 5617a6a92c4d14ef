/*
 * Tells quick taps from longer presses on the picture by timing each touch from down to up,
 * storing both times on ShowPictureActivity.
 */
package cn.xiaoneng.activity;

import android.view.MotionEvent;
import android.view.View;

class PhotoTouchListener implements View.OnTouchListener {
    final ShowPictureActivity activity;

    PhotoTouchListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.firstTouchTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                activity.lastTouchTime = System.currentTimeMillis();
                // a short tap hides the bottom bar or closes the picture
                if (activity.lastTouchTime - activity.firstTouchTime < 500) {
                    if (activity.bottomBar.getVisibility() == View.VISIBLE) {
                        activity.bottomBar.setVisibility(View.GONE);
                    } else {
                        activity.finish();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false lets the view and other listeners still receive every event.
        return false;
    }
}
