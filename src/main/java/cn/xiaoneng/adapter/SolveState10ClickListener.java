/*
 * Choice handler for one rating panel, bound to a single EvaluateMessage: it writes problem id 10
 * and passes that id, with the adapter's shared solveIcons and solveLabels, to setSolveState.
 * Unlike the score listeners, it leaves inviteSent untouched.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import cn.xiaoneng.message.EvaluateMessage;

class SolveState10ClickListener implements OnClickListener{
	final ChatAdapter owner;
	private final EvaluateMessage item;

	SolveState10ClickListener(ChatAdapter adapter,EvaluateMessage message){
		this.owner = adapter;
		this.item = message;
	}

	@Override
	public void onClick(View v) {
		// Records problem id 10 and updates the solve icons. Like the score listeners, it then
		// redraws the list, so each panel shows its own message's state.
		item.problemId=10;
		owner.setSolveState(item.problemId, owner.solveIcons, owner.solveLabels);
		owner.notifyDataSetChanged();
	}
}
