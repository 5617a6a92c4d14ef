/*
 * Opens a link tapped in a chat message, either in the in-app XNExplorerActivity or through the
 * system.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.URLUtil;

import cn.xiaoneng.activity.XNExplorerActivity;

/** 链接点击事件  */
class UrlClickSpan extends URLSpan {

	final ChatAdapter owner;
	private String url = null;	
	
	public UrlClickSpan(ChatAdapter owner, String url) {
		super(url);
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public void onClick(View widget) {		
		Context context = widget.getContext(); 			
		// Null or blank links do nothing.
		if(url == null || url.trim().length() == 0){			
			return;
		}			
		// http and https links open the in-app explorer with the link under "urlintextmsg".
		if(URLUtil.isNetworkUrl(url)){
  	    	Intent intent = new Intent(context, XNExplorerActivity.class);
  	    	intent.putExtra("urlintextmsg", url);
  	    	context.startActivity(intent); 
		}else{
			// Other schemes, such as tel:, go to whatever app handles ACTION_VIEW, tagged with
			// this app's package name as the browser application id.
			Uri uri = Uri.parse(getURL());  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());  
			context.startActivity(intent);  
		}		
    }
}
