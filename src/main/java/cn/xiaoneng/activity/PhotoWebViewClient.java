/*
 * Keeps link navigation inside the WebView. Each requested URL is loaded into the same view, and
 * returning true reports it as handled.
 */
package cn.xiaoneng.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PhotoWebViewClient extends WebViewClient {
    final ShowPictureActivity activity;

    PhotoWebViewClient(ShowPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
