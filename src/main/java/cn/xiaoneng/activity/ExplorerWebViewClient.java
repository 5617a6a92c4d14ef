/*
 * Loads every link the browser's WebView navigates to back into that same view, and returns true
 * so the load counts as handled.
 */
package cn.xiaoneng.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ExplorerWebViewClient extends WebViewClient {
    final XNExplorerActivity activity;

    ExplorerWebViewClient(XNExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
