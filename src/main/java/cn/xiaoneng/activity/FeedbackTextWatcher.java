/*
 * Limits the feedback input to 140 characters. onTextChanged keeps the latest text, and
 * afterTextChanged cuts anything past 140 and warns with a toast.
 */
package cn.xiaoneng.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import cn.xiaoneng.R;

/**
 * 问题反馈的输入框文字事件 Listener
 */
class FeedbackTextWatcher implements TextWatcher {
    final FeedbackActivity activity;
    /**
     * onTextChanged sets this before afterTextChanged runs, so there it holds the current text.
     */
    private CharSequence lastText;

    FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.lastText = s;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Over 140 characters, a toast shows and the text is cut. With 150, delete(140, 150)
        // removes the last 10, keeping the first 140.
        if (lastText.length() > 140) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.xn_tt_feedback_text), Toast.LENGTH_SHORT).show();
            s.delete(140, lastText.length());
            // The cut text is set back and the cursor moves to the end, after the 140th character.
            activity.contentInput.setText(s);
            activity.contentInput.setSelection(s.length());
        }

    }
}
