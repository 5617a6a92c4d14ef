/*
 * Holds the views of one voice row: the send-time bar, the voice layout, the time, name and length
 * texts, the head image and the voice icon. The caller fills every view field.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * 语音消息数据缓存
 * */
class VoiceItemHolder{

	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	public RelativeLayout sendTimeLayout;        //背景
	public RelativeLayout voiceLayout;     //消息面板控件
	public TextView       sendTimeView;         //消息体标题
	public TextView       userNameView;      //消息体副标题
	public TextView       lengthView;          //时间
	public CustomImageView userHeadView;
	public ImageView      voiceIcon;          //图标
	/**
	 * The only field the constructor sets.
	 */
	final ChatAdapter owner;

	VoiceItemHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
