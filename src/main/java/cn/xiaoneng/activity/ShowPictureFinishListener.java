/*
 * Click handler that finishes the ShowPictureActivity it holds, behaving exactly like
 * ShowPictureBackListener.
 */
package cn.xiaoneng.activity;

import android.view.View;

class ShowPictureFinishListener implements View.OnClickListener {
    final ShowPictureActivity activity;

    ShowPictureFinishListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
