/*
 * Holds what one load needs: where to store the file, what to fetch, which view gets the result
 * and the placeholder to use when nothing loads.
 */
package cn.xiaoneng.image;

import android.webkit.WebView;
import android.widget.ImageView;

class ImageRequest {
    public ImageView imageView;
    public int placeholder;
    public String url;
    public WebView webView;
    public String localPath;
    int width;
    final ImageLoader loader;

    public ImageRequest(ImageLoader imageLoader, String localPath, String url, ImageView imageView, WebView webView, int width, int placeholder) {
        this.loader = imageLoader;
        this.localPath = localPath;
        this.url = url;
        this.imageView = imageView;
        this.webView = webView;
        this.width = width;
        this.placeholder = placeholder;
    }
}
