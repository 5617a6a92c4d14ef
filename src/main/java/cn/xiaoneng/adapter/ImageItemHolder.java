package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * Holds the views of one picture chat row: picture, name, avatar, status and time.
 */
class ImageItemHolder{
	public RelativeLayout root;
	public CustomImageView pictureView;
	public TextView nameText;
	public ImageView avatar;
	public ImageView statusIcon;
	public TextView sendTime;
	final ChatAdapter owner;
	ImageItemHolder(final ChatAdapter adapter) {
		owner = adapter;
	}
}
