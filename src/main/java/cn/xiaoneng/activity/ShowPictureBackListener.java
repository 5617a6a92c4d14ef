/*
 * Click handler that finishes the ShowPictureActivity it holds, closing the picture viewer. The
 * clicked view is ignored.
 */
package cn.xiaoneng.activity;

import android.view.View;

class ShowPictureBackListener implements View.OnClickListener {
    final ShowPictureActivity activity;

    ShowPictureBackListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
