/*
 * Back control of the in-app browser: steps its WebView one page back in history and leaves the
 * activity open.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ExplorerBackListener implements OnClickListener {
    final XNExplorerActivity activity;

    ExplorerBackListener(XNExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.goBack();
    }
}
