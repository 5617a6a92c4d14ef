/*
 * Saves the picture view's drawing cache in the activity's pictureType format through saveBitmap,
 * then shows a success toast.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.R;

class SavePictureClickListener implements View.OnClickListener {
    final ShowPictureActivity activity;

    SavePictureClickListener(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The toast comes after the save inside the same try, so it appears only if saveBitmap did
        // not throw. Errors are dropped silently.
        try {
            activity.saveBitmap(activity.pictureView.getDrawingCache(), activity.pictureType);
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.xn_tt_savepicture_success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
