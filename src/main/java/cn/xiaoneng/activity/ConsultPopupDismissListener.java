/*
 * Clears the activity's popupWindow when the popup closes, so the next menu click opens a fresh
 * one.
 */
package cn.xiaoneng.activity;

import android.widget.PopupWindow;

/**
 * 弹出窗体消失事件的 Listener
 */
class ConsultPopupDismissListener implements PopupWindow.OnDismissListener {
    final ConsultationActivity activity;

    ConsultPopupDismissListener(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.popupWindow = null;
    }
}
