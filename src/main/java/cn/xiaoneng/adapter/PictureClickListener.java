/*
 * Opens ShowPictureActivity for a tapped picture message after logging a click event. The
 * picture's type, source and local path go in as the extras picturetype, picturesource and
 * picturelocal. Any that is null or only whitespace is sent as unknown, so the activity always
 * receives all three.
 */
package cn.xiaoneng.adapter;

import android.content.Intent;
import android.view.View;

import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.message.PictureMessage;

class PictureClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private final PictureMessage message;

    PictureClickListener(ChatAdapter owner, PictureMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        Logger.trackEvent("点击", "图片2");
        // The activity is started from the owning adapter's context.
        Intent intent = new Intent(this.owner.context, ShowPictureActivity.class);
        if ((this.message.pictureType == null) || (this.message.pictureType.trim().length() == 0)) {
            intent.putExtra("picturetype", "unknown");
        } else {
            intent.putExtra("picturetype", this.message.pictureType);
        }

        if ((this.message.pictureSource == null) || (this.message.pictureSource.trim().length() == 0)) {
            intent.putExtra("picturesource", "unknown");
        } else {
            intent.putExtra("picturesource", this.message.pictureSource);
        }

        if ((this.message.pictureLocal == null) || (this.message.pictureLocal.trim().length() == 0)) {
            intent.putExtra("picturelocal", "unknown");
        } else {
            intent.putExtra("picturelocal", this.message.pictureLocal);
        }

        this.owner.context.startActivity(intent);
    }
}
