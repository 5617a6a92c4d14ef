/*
 * Resets the owning ChatAdapter's playback state when a media clip finishes. It clears isPlaying,
 * stops the playing animation and sets the playing view's still image: qz for type 5 and df3 for
 * type 4. Other types keep the view's current image.
 */
package cn.xiaoneng.adapter;

import android.media.MediaPlayer;

import cn.xiaoneng.R;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final ChatAdapter owner;
    private final int type;

    PlayCompletionListener(ChatAdapter owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.owner.isPlaying) {
            this.owner.isPlaying = false;
        }

        this.owner.playingDrawable.stop();
        if (this.type == 5) {
            this.owner.playingView.setImageResource(R.drawable.qz);
        } else if (this.type == 4) {
            this.owner.playingView.setImageResource(R.drawable.df3);
        }
    }
}
