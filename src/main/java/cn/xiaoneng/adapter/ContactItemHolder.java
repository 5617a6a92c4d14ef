package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.CustomImageView;

/**
 * Cached views for one contact card row. All view fields are public and filled by the caller; only
 * owner is set here.
 */
class ContactItemHolder{
	
	public RelativeLayout rootLayout;   //卡片控件
	public TextView       nameView;          //用户名称
	public TextView       timeView;         //提交时间
	public TextView       statusView;          //在线、离线
	public TextView       subtitleView;
	public TextView       countView;
	public View           dividerView;           //分隔线 
	public CustomImageView avatarView;       //头像控件
	public ImageView      iconView;           //图标
	public LinearLayout   bodyLayout;          //聊天消息体
	public RelativeLayout badgeLayout;    //未读消息数
	final ChatMessageAdapter owner;

	ContactItemHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
