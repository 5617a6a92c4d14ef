package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * 文件消息数据缓存
 * */
class FileItemHolder{

	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	public RelativeLayout rootLayout;        //背景
	public RelativeLayout contentLayout;     //消息面板控件
	public TextView       titleView;         //消息体标题
	public TextView       subtitleView;      //消息体副标题
	public TextView       timeView;          //时间
	public CustomImageView photoView;
	public ImageView      iconView;          //图标
	final ChatMessageAdapter owner;

	FileItemHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
