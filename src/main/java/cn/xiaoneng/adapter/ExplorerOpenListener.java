/*
 * Opens a clicked link in the in-app browser: the click starts XNExplorerActivity with the stored
 * URL under the "urlintextmsg" extra, using the clicked view's context.
 */
package cn.xiaoneng.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.xiaoneng.activity.XNExplorerActivity;

class ExplorerOpenListener implements OnClickListener{
	final ChatAdapter owner;
	private final String url;
	/**
	 * 网页跳转
	 */
	ExplorerOpenListener(ChatAdapter adapter,String url){
		this.owner=adapter;
		this.url=url;
	}
	
	@Override
	public void onClick(final View v) {
		Intent i=new Intent(v.getContext(),XNExplorerActivity.class);
		i.putExtra("urlintextmsg", url);
		v.getContext().startActivity(i);
	}
}
