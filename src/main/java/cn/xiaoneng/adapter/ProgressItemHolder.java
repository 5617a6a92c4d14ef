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

	public RelativeLayout rootLayout;         //背景
	public TextView       titleView;          //消息体标题
	public CustomImageView photoView;
	public ImageView      iconView;        //图标
	public ProgressBar    progressBar;     //进度条
	public ImageView      statusView;         //进度条状态显示
	public ImageView      arrowView;
	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	final ChatMessageAdapter owner;

	ProgressItemHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
