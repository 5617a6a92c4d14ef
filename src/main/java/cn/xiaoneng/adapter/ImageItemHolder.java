/*
 * Groups the views of one image row in the chat list, namely the send-time bar, the sender's head
 * and name, the image and the emotion, along with the adapter that owns them.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

class ImageItemHolder{
	public RelativeLayout sendTimeLayout;
	public CustomImageView userHeadView;
	public TextView userNameView;
	public ImageView imageView;
	public ImageView emotionView;
	public TextView sendTimeView;
	final ChatAdapter owner;
	ImageItemHolder(final ChatAdapter adapter) {
		owner = adapter;
	}
}
