package cn.xiaoneng.adapter;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * web消息数据缓存
 * */
class WebItemHolder{

	public RelativeLayout rootLayout;         //背景
	public RelativeLayout footerLayout;
	public TextView       titleView;          //消息体标题
	public WebView        webView;            //显示链接控件
	public ImageView      iconView;        //图标
	public ProgressBar    progressBar;     //进度条
	public ImageView      actionView;         //操作链接
	/**
	 * Adapter that created this holder; set once in the constructor and never reassigned.
	 */
	final ChatMessageAdapter owner;

	WebItemHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
