/*
 * Groups the views of one text row in the chat list (send-time bar, content, sender name and head)
 * along with the adapter that owns them.
 */
package cn.xiaoneng.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

class TextItemHolder{
	public RelativeLayout sendTimeLayout;
	public TextView contentView;
	public TextView userNameView;
	public CustomImageView userHeadView;
	public TextView sendTimeView;
	final ChatAdapter owner;
	TextItemHolder(final ChatAdapter adapter) {
		owner = adapter;
	}
}
