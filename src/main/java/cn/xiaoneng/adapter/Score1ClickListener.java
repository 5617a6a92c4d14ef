/*
 * Handler for the score-1 button of one rating panel; the EvaluateMessage is fixed when the
 * listener is built, and setValuationLevel gets the adapter's shared satisfactionIcons and
 * satisfactionLabels to move the highlight.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import cn.xiaoneng.message.EvaluateMessage;

/**
 * Sets the score to 1 and redraws. Scores 1 and 2 set inviteSent; scores 3 to 5 clear it.
 */
class Score1ClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final EvaluateMessage item;

	Score1ClickListener(ChatAdapter adapter,EvaluateMessage message){
		this.owner = adapter;
		this.item = message;
	}

	@Override
	public void onClick(View v){
		item.evaluateScore=1;
		owner.setValuationLevel(item.evaluateScore, owner.satisfactionIcons, owner.satisfactionLabels);
		// Written after the highlight and before notifyDataSetChanged, so the redraw sees both the
		// new score and inviteSent.
		item.inviteSent=true;
		owner.notifyDataSetChanged();
	}
}
