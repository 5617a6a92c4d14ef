/*
 * Keeps link navigation inside the given WebView. When a page finishes loading, it makes the view
 * visible 200 ms later through ShowWebViewRunnable.
 */
package cn.xiaoneng.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class LinkWebViewClient extends WebViewClient {
    final ChatAdapter owner;
    private final WebView webView;

    LinkWebViewClient(ChatAdapter owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        this.webView.postDelayed(new ShowWebViewRunnable(this, this.webView), 200L);
        super.onPageFinished(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loading the URL here and returning true keeps the page in this WebView.
        webView.loadUrl(url);
        return true;
    }
}
