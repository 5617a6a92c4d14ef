/*
 * Filters the leave-message input as it is typed. On each change, the whole text goes through the
 * activity's filterText. If that changed anything, the filtered text replaces the input, the
 * cursor moves to the end, and a toast is placed from the top, offset by half the screen height.
 */
package cn.xiaoneng.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.Toast;

import cn.xiaoneng.R;

/**
 * 留言页面监听输入文字的 Listener
 */
class LeaveMsgTextWatcher implements TextWatcher {
    final LeaveMsgActivity activity;

    LeaveMsgTextWatcher(LeaveMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        String str = activity.leaveMsgInput.getText().toString();
        String txt = activity.filterText(str);
        if (!str.equals(txt)) {
            // setText calls this method again, and the replacement repeats only while filterText
            // still changes the text.
            activity.leaveMsgInput.setText(txt);
            activity.leaveMsgInput.setSelection(txt.length());
            activity.toast = Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.xn_tt_leavemsgtip_righttext),
                    Toast.LENGTH_SHORT);
            activity.toast.setGravity(Gravity.TOP, 0, activity.screenHeight / 2);
            activity.toast.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
