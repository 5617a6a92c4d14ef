/*
 * Caches the main and subtitle text views of a two-line message row for ChatAdapter.
 */
package cn.xiaoneng.adapter;

import android.widget.TextView;

/**
 * 副标题消息数据缓存
 * */
class TwoTextHolder{	
	public TextView       sendTimeView;          //消息体主标题	
	public TextView       textView;       //消息体副标题
	final ChatAdapter owner;

	TwoTextHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
