/*
 * Caches the views of a progress message row, such as send time, avatar, image, progress bar,
 * status image and failure icon, for the owning ChatAdapter; every view field starts null.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * 进度消息数据缓存
 * */
class ProgressItemHolder{

	public RelativeLayout sendTimeLayout;         //背景
	public TextView       sendTimeView;          //消息体标题
	public CustomImageView userHeadView;
	public ImageView      imageView;        //图标
	public ProgressBar    progressBar;     //进度条
	public ImageView      emotionView;         //进度条状态显示
	public ImageView      failedView;
	final ChatAdapter owner;

	ProgressItemHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
