/*
 * Forward control of the in-app browser: moves its WebView one page forward in history when a
 * forward entry exists.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ExplorerForwardListener implements OnClickListener {
    final XNExplorerActivity activity;

    ExplorerForwardListener(XNExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.goForward();
    }
}
