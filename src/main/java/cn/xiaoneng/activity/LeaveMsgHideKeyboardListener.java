/*
 * Hides the soft keyboard when the view is clicked. Each click fetches the input method manager
 * again, stores it on the activity and asks it to hide input for the clicked view's window.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 留言页关闭键盘输入的 Listener
 */
class LeaveMsgHideKeyboardListener implements View.OnClickListener {
    final LeaveMsgActivity activity;

    LeaveMsgHideKeyboardListener(LeaveMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        activity.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
