/*
 * Tap handler for a voice row. It shares playback state with ChatAdapter (isPlaying and
 * selectedIndex) and its voicePathCache, which maps a voice URL to a saved file path. A tap either
 * stops the clip that is playing or picks a source in order: the message's own file, a cached
 * path, or a new AudioDownloadTask. In the download case, VoiceDownloadCallback fills the cache
 * and starts playback once the download ends.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.voice.AudioDownloadTask;

/**
 * Toggles voice playback. Tapping the index that is playing stops it. Otherwise it plays from the
 * local path or the cached download, or downloads first.
 */
class VoiceClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private final VoiceMessage item;
    /**
     * The name the download task is told to save under; it is used only when a download starts.
     */
    private final String fileName;
    private final String url;
    /**
     * Handed to VoiceDownloadCallback as the path to cache and play after a download; the direct
     * play branches use item.voiceLocalPath instead.
     */
    private final String localPath;
    private final ImageView imageView;
    /**
     * Compared with owner.selectedIndex to tell whether this row is the one playing.
     */
    private final int index;
    /**
     * Passed unchanged to stopVoice and playVoice.
     */
    private final int type;

    VoiceClickListener(ChatAdapter owner, int index, int type, VoiceMessage voice, ImageView imageView, String url, String fileName, String localPath) {
        this.owner = owner;
        this.index = index;
        this.type = type;
        this.item = voice;
        this.imageView = imageView;
        this.url = url;
        this.fileName = fileName;
        this.localPath = localPath;
    }

    @Override
    public void onClick(View view) {
        // Both conditions must hold: a tap on another row while one is playing goes to the else
        // branch and starts that row instead of stopping anything.
        if ((this.owner.isPlaying) && (this.owner.selectedIndex == this.index)) {
            this.owner.stopVoice(this.type);
        } else {
            // Set before any playback or download begins, so the adapter already marks this row as
            // selected while its clip is still downloading.
            this.owner.selectedIndex = this.index;
            // With no local path, a cached path for the URL is played. Otherwise the file is
            // downloaded as fileName, and the callback caches and plays localPath.
            if ((item.voiceLocalPath == null) || (this.item.voiceLocalPath.trim().length() == 0)) {
                // The key is the URL, so rows that share one URL share one downloaded file.
                if (this.owner.voicePathCache.containsKey(this.url)) {
                    String path = (String) this.owner.voicePathCache.get(this.url);
                    this.owner.playVoice(this.type, path, this.imageView);
                } else {

                    AudioDownloadTask downloadTask = new AudioDownloadTask(
                            new VoiceDownloadCallback(this, this.url, this.localPath, this.type, this.imageView)
                    );
                    // Playback in this branch starts only from
                    // VoiceDownloadCallback.onDownloadComplete; the task gets the URL first and
                    // the file name second.
                    downloadTask.execute(new String[]{this.url, this.fileName});
                }
            } else {
                // A local path whose file no longer exists falls back the same way as an empty
                // path.
                File temp = new File(this.item.voiceLocalPath);
                // Uses the message's own voiceLocalPath, not the localPath field.
                if (temp.exists()) {
                    this.owner.playVoice(this.type, this.item.voiceLocalPath, this.imageView);
                } else {
                    // Same cache lookup and download as the empty-path branch above.
                    if (this.owner.voicePathCache.containsKey(this.url)) {
                        String path = (String) this.owner.voicePathCache.get(this.url);
                        this.owner.playVoice(this.type, path, this.imageView);
                    } else {
                        AudioDownloadTask downloadTask = new AudioDownloadTask(
                                new VoiceDownloadCallback(this, this.url, this.localPath, this.type, this.imageView)
                        );
                        downloadTask.execute(new String[]{this.url, this.fileName});
                    }
                }
            }
        }
    }
}
