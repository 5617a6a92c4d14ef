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
	
	public RelativeLayout rootLayout;         //背景
	public TextView       titleView;          //消息体标题	
	public RelativeLayout bodyLayout;
	public ImageView      statusView;
	public TextView       subtitleView;
	public CustomImageView   photoView;
	public ImageView      iconView;
	public ProgressBar    progressBar;
	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	final ChatMessageAdapter owner;

	MediaItemHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
