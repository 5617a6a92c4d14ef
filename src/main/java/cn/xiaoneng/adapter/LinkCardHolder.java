/*
 * Groups the views of a link card row for its ChatAdapter: a send-time bar and text, content,
 * title and description texts, a divider, a head image, an icon, a copy-URL layout and the card's
 * own layout.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * Cached views for one link card row. All view fields are public and filled by the caller; only
 * owner is set here.
 */
class LinkCardHolder{
	
	public RelativeLayout sendTimeLayout;   //卡片控件
	public TextView       sendTimeView;          //用户名称
	public TextView       contentView;         //提交时间
	public TextView       foreTextView;          //在线、离线
	public TextView       titleView;
	public TextView       descriptionView;
	public View           grayLine;           //分隔线 
	public CustomImageView userHeadView;       //头像控件
	public ImageView      imageView;           //图标
	public LinearLayout   copyUrlLayout;          //聊天消息体
	public RelativeLayout cardLayout;    //未读消息数
	/**
	 * Final, so a holder stays tied to the adapter that built it for as long as it lives.
	 */
	final ChatAdapter owner;

	LinkCardHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
