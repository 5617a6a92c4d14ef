/*
 * Caches the views of a media message row, such as its voice layout and icon, length text, avatar,
 * failure icon and progress bar, for the owning ChatAdapter.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * 多媒体消息数据缓存
 * */
class MediaItemHolder{
	
	public RelativeLayout sendTimeLayout;         //背景
	public TextView       sendTimeView;          //消息体标题	
	public RelativeLayout voiceLayout;
	public ImageView      voiceIcon;
	public TextView       lengthView;
	public CustomImageView   userHeadView;
	public ImageView      failedView;
	public ProgressBar    progressBar;
	final ChatAdapter owner;

	MediaItemHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
