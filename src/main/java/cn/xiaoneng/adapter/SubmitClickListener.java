/*
 * Submits the rating in an evaluation message. It takes the adapter's draft text as the proposal
 * and marks the session as rated. It then builds a type 53 chat event with the score, problem id
 * and proposal, marks the message evaluated, refreshes the list and sends the event to the current
 * target.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.message.EvaluateMessage;

class SubmitClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final EvaluateMessage item;

	 SubmitClickListener(ChatAdapter adapter,EvaluateMessage message){
		this.owner = adapter;
		this.item = message;
	}

	@Override
	public void onClick(View v) {
		// A chat is rated once: a second rating is refused.
		if (ChatControllerImpl.getInstance().getCurrentSession().evaluateState == 0) {
			Toast.makeText(owner.context, R.string.xn_valuationtip_hasposted, Toast.LENGTH_SHORT).show();
			return;
		}
		item.proposal=owner.draftText;
		// Set before the event is sent, so any later tap is refused by the check above.
		ChatControllerImpl.getInstance().getCurrentSession().evaluateState=0;
		ChatEvent ce=new ChatEvent();
		ce.type=53;
		ce.evaluateScore=item.evaluateScore;
		ce.problemId=item.problemId;
		ce.proposal=item.proposal;
		item.hasEvaluated= true;
		owner.draftText=null;
		owner.notifyDataSetChanged();
		
		MessageSender.getInstance().sendEvent(ChatControllerImpl.getInstance().getCurrentTarget(), ce);
	}
}
