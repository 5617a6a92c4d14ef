/*
 * Long-press handler that hands ChatAdapter.showCopyPopup the adapter's context, the pressed view,
 * and a side and an index fixed when the listener was built.
 */
package cn.xiaoneng.adapter;

import android.view.View;

/**
 * Opens the copy popup for this side and index. Returns false so the long press is not consumed.
 */
class TextLongClickListener implements View.OnLongClickListener {
    final ChatAdapter owner;
    /**
     * Both side and index are final, so a listener always points at the row it was created for.
     */
    private final int side;
    private final int index;

    TextLongClickListener(ChatAdapter owner, int side, int index) {
        this.owner = owner;
        this.side = side;
        this.index = index;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.showCopyPopup(this.owner.context, view, this.side, this.index);
        return false;
    }
}
