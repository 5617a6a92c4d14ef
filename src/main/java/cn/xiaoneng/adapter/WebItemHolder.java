/*
 * Caches the views of a web content row, a WebView for the picture plus user name, send time and
 * avatar, for the owning ChatAdapter.
 */
package cn.xiaoneng.adapter;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class WebItemHolder{
	public RelativeLayout sendTimeLayout;
	public RelativeLayout pictureLayout;
	public WebView pictureView;
	public TextView userNameView;
	public TextView sendTimeView;
	public ImageView userHeadView;
	final ChatAdapter owner;
	WebItemHolder(final ChatAdapter adapter) {
		owner = adapter;
	}
}
