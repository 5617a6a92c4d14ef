/*
 * Handler for the score-4 button of one rating panel; it writes only to the EvaluateMessage given
 * at construction and passes the adapter's shared satisfactionIcons and satisfactionLabels to
 * setValuationLevel.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import cn.xiaoneng.message.EvaluateMessage;

/**
 * Sets the score to 4 and redraws. Scores 3 to 5 clear inviteSent; scores 1 and 2 set it.
 */
class Score4ClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final EvaluateMessage item;

	Score4ClickListener(ChatAdapter adapter,EvaluateMessage message){
		this.owner = adapter;
		this.item = message;
	}

	@Override
	public void onClick(View v) {
		item.evaluateScore=4;
		owner.setValuationLevel(item.evaluateScore, owner.satisfactionIcons, owner.satisfactionLabels);
		// Cleared before the redraw, so moving from a low score to 4 also clears the flag a score
		// of 1 or 2 had set.
		item.inviteSent=false;
		owner.notifyDataSetChanged();
	}
}
