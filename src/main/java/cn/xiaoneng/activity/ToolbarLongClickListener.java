/*
 * A long press reveals ShowPictureActivity's bottom bar if it is gone. Returning true consumes the
 * press, so no normal click follows.
 */
package cn.xiaoneng.activity;

import android.view.View;

class ToolbarLongClickListener implements View.OnLongClickListener {
    final ShowPictureActivity activity;

    ToolbarLongClickListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.bottomBar.getVisibility() == View.GONE) {
            activity.bottomBar.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
