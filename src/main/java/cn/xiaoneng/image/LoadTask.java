package cn.xiaoneng.image;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Does one load off the UI thread and hands the result to a UiUpdater.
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
        // Mode 5 skips the stale check, URL claim and memory cache, and only downloads a file for
        // the WebView.
        if (this.mode != 5) {
            // Claiming a URL under the class lock is atomic. A duplicate task waits until the
            // running load of its URL ends and then loads for its own view, from the file that
            // load left.
            if (this.loader.isViewStale(this.request)) {
                // Skips the work when a newer display call has already taken the view.
                return;
            }
            synchronized (LoadTask.class) {
                while (this.loader.pendingKeys.contains(this.request.url)) {
                    try {
                        LoadTask.class.wait();
                    } catch (InterruptedException e) {
                        // An interrupted wait ends the task before claiming the URL, so
                        // pendingKeys is left unchanged.
                        return;
                    }
                }
                this.loader.pendingKeys.add(this.request.url);
            }

            Bitmap bitmap = this.loader.getBitmap(this.request.localPath, this.request.url, this.request.width, this.request.width, this.mode);
            synchronized (LoadTask.class) {
                // Released even when the bitmap is null, so waiting tasks always wake and can try
                // the load themselves.
                this.loader.pendingKeys.remove(this.request.url);
                LoadTask.class.notifyAll();
            }
            if (bitmap != null) {
                if (this.mode != 3) {
                    this.loader.memoryCache.put(this.request.url, bitmap);
                    // Keeps a single copy: an entry cached under the local path is dropped once
                    // the same image is stored under its URL.
                    if ((!this.request.url.equals(this.request.localPath)) && (this.loader.memoryCache.get(this.request.localPath) != null)) {
                        this.loader.memoryCache.remove(this.request.localPath);
                    }
                }
                // Grayscale is made after caching, so the cache keeps the colour version.
                if (this.mode == 6) {
                    bitmap = this.loader.toGrayscale(bitmap);
                }
            }
            // Checked again because the view may have been given another URL during the download.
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
