package cn.xiaoneng.image;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Background half of a display call. Mode 5 downloads a file for a WebView; every other mode
 * decodes a bitmap for an ImageView.
 */
public class LoadTask implements Runnable {
    ImageRequest request;
    int mode;
    final ImageLoader loader;

    LoadTask(ImageLoader imageLoader, ImageRequest request, int mode) {
        this.loader = imageLoader;
        this.request = request;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode != 5) {
            // A cheap check without the lock first; the check under the class lock makes claiming
            // a URL atomic. A duplicate task returns without updating its own view.
            if ((this.loader.isViewStale(this.request)) || (this.loader.pendingKeys.contains(this.request.url))) {
                return;
            }
            synchronized (LoadTask.class) {
                if (this.loader.pendingKeys.contains(this.request.url)) {
                    return;
                }
                this.loader.pendingKeys.add(this.request.url);
            }

            Bitmap bitmap = this.loader.getBitmap(this.request.localPath, this.request.url, this.request.width, this.request.width, this.mode);
            this.loader.pendingKeys.remove(this.request.url);
            if (bitmap != null) {
                // Mode 3 results are shown but not cached.
                if (this.mode != 3) {
                    this.loader.memoryCache.put(this.request.url, bitmap);
                    // Once the image is cached under its URL, any entry under localPath is dropped
                    // so the image is not held twice.
                    if ((!this.request.url.equals(this.request.localPath)) && (this.loader.memoryCache.get(this.request.localPath) != null)) {
                        this.loader.memoryCache.remove(this.request.localPath);
                    }
                }
                if (this.mode == 6) {
                    Bitmap grayscale = this.loader.toGrayscale(bitmap);
                    bitmap = grayscale;
                }
            }
            // Checked again because the view may have been rebound during the load. The view's
            // context must be an Activity for the cast below.
            if (!this.loader.isViewStale(this.request)) {
                UiUpdater updater = new UiUpdater(this.loader, bitmap, this.request, null, this.mode);
                ((Activity) this.request.imageView.getContext()).runOnUiThread(updater);
            }
        } else {
            String path = this.loader.downloadFile(this.request.localPath, this.request.url);
            UiUpdater updater = new UiUpdater(this.loader, null, this.request, path, this.mode);
            ((Activity) this.request.webView.getContext()).runOnUiThread(updater);
        }
    }
}
