/*
 * Handles the copy action of a message's pop-up: it copies the tapped message's text to the
 * clipboard, marks it in red, and records it on the owning ChatAdapter as the copied entry. The
 * adapter's copiedIndex and copiedTextView are shared by every listener it creates, so a new copy
 * first sets the earlier marked view back to its plain text.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.xiaoneng.R;

class CopyTextClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    private final PopupWindow popup;
    private final View textView;
    private final Context context;
    private final int index;

    CopyTextClickListener(ChatAdapter owner, int index, View textView, Context context, PopupWindow popup) {
        this.owner = owner;
        this.index = index;
        this.textView = textView;
        this.context = context;
        this.popup = popup;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {

        // Only a different, earlier copied view is reset. Copying the same index again skips this
        // and just marks it again.
        if ((this.owner.copiedIndex != index) && (this.owner.copiedTextView != null)) {
            String text = this.owner.copiedTextView.getText().toString();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.xn_transparent)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            this.owner.copiedTextView.setText(text);
        }
        String content = ((TextView) this.textView).getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.xn_red)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClipboardManager cmb = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ((TextView) this.textView).setText(style);
        // The clipboard gets the trimmed text while the view keeps the untrimmed text.
        cmb.setText(content.trim());
        this.owner.copiedIndex = this.index;
        this.owner.copiedTextView = ((TextView) this.textView);

        // The list is redrawn with the new copied state before the pop-up closes.
        this.owner.notifyDataSetChanged();
        this.popup.dismiss();
    }
}
