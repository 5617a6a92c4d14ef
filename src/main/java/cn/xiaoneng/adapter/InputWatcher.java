/*
 * Copies the text of an editable field into the owning ChatAdapter's draftText after every edit;
 * the before and on-change hooks are empty.
 */
package cn.xiaoneng.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps what is typed in the rating panel's remark box as the adapter's draft, so the text
 * survives row reuse and SubmitClickListener sends it.
 */
class InputWatcher implements TextWatcher {
    final ChatAdapter owner;

    InputWatcher(ChatAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The whole text is copied each time rather than the change, so draftText always equals
        // the box's current content, including an empty string once it is cleared.
        owner.draftText = s.toString();
    }
}
