/*
 * Opens MoreActivity's clear-cache dialog on click, but only when the last measured total size is
 * not zero.
 */
package cn.xiaoneng.activity;

import android.view.View;

class CacheClearClickListener implements View.OnClickListener {
    final MoreActivity activity;

    CacheClearClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.totalSize != 0) {
            activity.showClearDialog();
        }
    }
}
