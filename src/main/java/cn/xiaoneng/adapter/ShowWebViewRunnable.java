/*
 * Makes the given WebView visible. LinkWebViewClient posts it with a delay after a page finishes
 * loading.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.webkit.WebView;

class ShowWebViewRunnable implements Runnable {
    final LinkWebViewClient client;
    private final WebView webView;

    ShowWebViewRunnable(LinkWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {
        this.webView.setVisibility(View.VISIBLE);
    }
}
