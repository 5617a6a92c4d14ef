/*
 * Opens ShowPictureActivity when a touch on a picture message lifts within one second of going
 * down. It passes type, source and local path as extras, with unknown for blank values. The down
 * and up times are stored on the owning ChatAdapter, so they are shared with every other listener
 * it creates.
 */
package cn.xiaoneng.adapter;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.message.PictureMessage;

class PictureTouchListener implements View.OnTouchListener {
    final ChatAdapter owner;
    private final PictureMessage message;

    PictureTouchListener(ChatAdapter owner, PictureMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.owner.touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                this.owner.touchUpTime = System.currentTimeMillis();
                // A press of 1000 ms or less counts as a tap: a press held 600 ms opens the
                // picture, while one held 1500 ms does nothing here.
                if (this.owner.touchUpTime - this.owner.touchDownTime <= 1000L) {
                    Intent intent = new Intent(this.owner.context, ShowPictureActivity.class);
                    if ((message.pictureType == null) || (this.message.pictureType.trim().length() == 0)) {
                        intent.putExtra("picturetype", "unknown");
                    } else {
                        intent.putExtra("picturetype", message.pictureType);
                    }

                    if ((message.pictureSource == null) || (this.message.pictureSource.trim().length() == 0)) {
                        intent.putExtra("picturesource", "unknown");
                    } else {
                        intent.putExtra("picturesource", message.pictureSource);
                    }

                    if ((message.pictureLocal == null) || (this.message.pictureLocal.trim().length() == 0)) {
                        intent.putExtra("picturelocal", "unknown");
                    } else {
                        intent.putExtra("picturelocal", message.pictureLocal);
                    }

                    this.owner.context.startActivity(intent);
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-press
        // handling still runs.
        return false;
    }
}
