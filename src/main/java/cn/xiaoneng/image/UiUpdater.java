package cn.xiaoneng.image;

import android.graphics.Bitmap;

/**
 * Runs on the UI thread and applies a LoadTask's result to the view or WebView.
 */
class UiUpdater implements Runnable {
    final ImageLoader loader;
    Bitmap bitmap;
    ImageRequest request;
    String path;
    int mode;

    public UiUpdater(ImageLoader imageLoader, Bitmap bitmap, ImageRequest request, String path, int mode) {
        this.loader = imageLoader;
        this.bitmap = bitmap;
        this.request = request;
        this.path = path;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode != 5) {
            if (this.loader.handler != null) {
                // Sent for each finished non-WebView load, even when the view turns out to be
                // stale.
                this.loader.handler.sendEmptyMessage(100);
            }
            // Checked again on the UI thread, since a display call may have run after the task
            // posted this update.
            if (!this.loader.isViewStale(this.request)) {
                if (this.bitmap != null) {
                    this.request.imageView.setImageBitmap(this.bitmap);
                } else {
                    // With no bitmap, the placeholder replaces the default resource that
                    // applyCached had shown.
                    this.request.imageView.setImageResource(this.request.placeholder);
                }
            }
        } else if (this.request.webView != null) {
            // Shows the downloaded local file in the WebView.
            String str = "file://" + this.path;
            this.request.webView.loadUrl(str);
        }
    }
}
