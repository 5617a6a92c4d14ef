/*
 * Close control of the in-app browser: finishes the browser activity at once, whatever page is
 * showing.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ExplorerCloseListener implements OnClickListener {
    final XNExplorerActivity activity;

    ExplorerCloseListener(XNExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
