package cn.xiaoneng.adapter;

import android.view.View;

/**
 * Opens the copy popup for this index and type. Returns false so the long press is not consumed.
 */
class TextLongClickListener implements View.OnLongClickListener {
    final ChatAdapter owner;
    private final int index;
    private final int type;

    TextLongClickListener(ChatAdapter owner, int index, int type) {
        this.owner = owner;
        this.index = index;
        this.type = type;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.showCopyPopup(this.owner.context, view, this.index, this.type);
        return false;
    }
}
