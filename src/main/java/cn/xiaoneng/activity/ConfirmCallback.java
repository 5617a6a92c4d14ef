/*
 * Dialog callback for MoreActivity's logout confirmation. Confirming calls logout on the activity,
 * and cancelling does nothing.
 */
package cn.xiaoneng.activity;

import cn.xiaoneng.uiview.DialogCallback;

/**
 * <p>注销确认对话框，实现DialogCallback接口</p>
 *
 */
class ConfirmCallback implements DialogCallback {
    final MoreActivity activity;

    ConfirmCallback(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(String input) {
    }

    @Override
    public void onConfirm(String input) {
        activity.logout();
    }
}
