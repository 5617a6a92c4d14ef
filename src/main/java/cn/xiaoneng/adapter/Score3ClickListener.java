/*
 * Handler for the score-3 button of one rating panel; it writes only to the EvaluateMessage given
 * at construction and passes the adapter's shared satisfactionIcons and satisfactionLabels to
 * setValuationLevel.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import cn.xiaoneng.message.EvaluateMessage;

/**
 * Sets the score to 3 and redraws. Scores 3 to 5 clear inviteSent; scores 1 and 2 set it.
 */
class Score3ClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final EvaluateMessage item;

	Score3ClickListener(ChatAdapter adapter,EvaluateMessage message){
		this.owner = adapter;
		this.item = message;
	}

	@Override
	public void onClick(View v) {
		item.evaluateScore=3;
		owner.setValuationLevel(item.evaluateScore, owner.satisfactionIcons, owner.satisfactionLabels);
		// Cleared before the redraw, so moving from a low score to 3 also clears the flag a score
		// of 1 or 2 had set.
		item.inviteSent=false;
		owner.notifyDataSetChanged();
	}
}
