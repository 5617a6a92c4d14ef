/*
 * Handles a tap on a text message that holds a link. It cuts the link out of the message text and
 * passes it, with the configured prefix, to the chat manager's link handler; anything that throws
 * shows a failure toast.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.message.StyledTextMessage;

class LinkClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final StyledTextMessage item;
	LinkClickListener(ChatAdapter adapter, StyledTextMessage message) {
		this.owner = adapter;
		this.item = message;
	}
	
	@Override
	public void onClick(View v) {
		try{
			// Keeps the text from the first occurrence of the prefix onward. If the prefix is
			// absent, indexOf gives -1, substring throws, and the toast is shown.
			String gotoClick = item.textMsg.substring(item.textMsg.indexOf(owner.chatConfig.linkPrefix));
			if(gotoClick.contains(" ")){
				int end = gotoClick.indexOf(" ");		
				gotoClick = gotoClick.substring(0, end);
			}
			// With no link handler set, the tap does nothing.
			if(ChatManager.getInstance().linkHandler!=null)
				ChatManager.getInstance().linkHandler.onLinkClick(gotoClick,owner.chatConfig.linkPrefix);

		}catch(Exception e){
			Toast.makeText(owner.context, owner.context.getResources().getString(R.string.xn_tt_openspecifiedactivity_fail), Toast.LENGTH_SHORT).show();
		}
	}
}
