/*
 * Holder of the views of one text row that also has a progress bar and a failure icon; the caller
 * fills the public view fields, and the constructor sets only owner.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * 进度文本消息数据缓存
 * */
class ProgressTextHolder{
	
	public RelativeLayout sendTimeLayout;             //背景
	public TextView       sendTimeView;              //消息体标题
	public TextView       contentView;           //消息体副标题
	public CustomImageView userHeadView;
	public ImageView      failedView;              //图标
	public ProgressBar    progressBar;           //进度条
	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	final ChatAdapter owner;

	/**
	 * Leaves every view field null until the caller assigns it.
	 */
	ProgressTextHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
