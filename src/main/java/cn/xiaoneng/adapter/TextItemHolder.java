package cn.xiaoneng.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * Holds the views of one text chat row, along with its owning adapter.
 */
class TextItemHolder{
	public RelativeLayout root;
	public TextView messageText;
	public TextView nameText;
	public CustomImageView avatar;
	public TextView sendTime;
	final ChatAdapter owner;
	TextItemHolder(final ChatAdapter adapter) {
		owner = adapter;
	}
}
