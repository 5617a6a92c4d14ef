/*
 * Holder of the views of one row whose picture is shown in a WebView, with a progress bar and a
 * failure icon; the caller fills every public view field, and the constructor sets only owner.
 */
package cn.xiaoneng.adapter;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * web消息数据缓存
 * */
class ProgressWebItemHolder{

	public RelativeLayout sendTimeLayout;         //背景
	public RelativeLayout pictureLayout;
	public TextView       sendTimeView;          //消息体标题
	public WebView        pictureView;            //显示链接控件
	public ImageView      userHeadView;        //图标
	public ProgressBar    progressBar;     //进度条
	public ImageView      failedView;         //操作链接
	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	final ChatAdapter owner;

	/**
	 * Leaves every view field null until the caller assigns it.
	 */
	ProgressWebItemHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
