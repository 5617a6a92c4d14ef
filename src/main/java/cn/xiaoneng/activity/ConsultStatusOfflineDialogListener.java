/*
 * A status-menu entry of ConsultationActivity. A tap opens a NormalDialog built from the three
 * given strings, with the activity's offlineCallback receiving the dialog's choice, then closes
 * the status popup that held the entry.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.R;
import cn.xiaoneng.uiview.NormalDialog;

/**
 * 弹出确认 Dialog（回调为 offlineCallback）的点击事件 Listener
 */
class ConsultStatusOfflineDialogListener implements View.OnClickListener {
    final ConsultationActivity activity;
    private final String title;
    private final String message;
    private final String tip;

    ConsultStatusOfflineDialogListener(ConsultationActivity activity, String title, String message, String tip) {
        // The strings are fixed at construction, so each menu entry keeps its own dialog text.
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.tip = tip;
    }

    @Override
    public void onClick(View v) {
        // Shows the dialog with offlineCallback as its callback, then dismisses the popup.
        // popupWindow must be non-null.
        NormalDialog.show(activity.context, R.style.common_dialog, title, message, tip, activity.offlineCallback).show();
        activity.popupWindow.dismiss();
    }
}
