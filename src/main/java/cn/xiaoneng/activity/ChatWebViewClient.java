/*
 * Keeps links clicked in the chat's WebView inside that view: each URL is loaded into it, and true
 * reports the load as handled.
 */
package cn.xiaoneng.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChatWebViewClient extends WebViewClient {
    final ChatActivity activity;

    ChatWebViewClient(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
