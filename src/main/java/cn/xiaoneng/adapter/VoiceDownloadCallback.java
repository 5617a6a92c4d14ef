/*
 * Completion hook for a voice download started by VoiceClickListener. It reaches the adapter
 * through the listener's owner field and keeps no state beyond the key, path, type and view fixed
 * when the download began.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;

import cn.xiaoneng.voice.DownloadCallback;

/**
 * After a download, records the key-to-path entry in the owner's cache so later taps skip the
 * download.
 */
class VoiceDownloadCallback implements DownloadCallback {
    final VoiceClickListener parent;
    private final int type;
    private final ImageView imageView;
    /**
     * The voice URL from VoiceClickListener, used as the cache key; path is that listener's
     * localPath.
     */
    private final String key;
    private final String path;

    VoiceDownloadCallback(VoiceClickListener parent, String key, String path, int type, ImageView imageView) {
        this.parent = parent;
        this.key = key;
        this.path = path;
        this.type = type;
        this.imageView = imageView;
    }

    @Override
    public void onDownloadComplete() {
        // The cache is filled before playback starts.
        this.parent.owner.voicePathCache.put(this.key, this.path);
        // Type and image view are the ones captured at tap time, so playback animates the row that
        // started the download.
        this.parent.owner.playVoice(this.type, this.path, this.imageView);
    }
}
