/*
 * Handles a tap on a row's delete button by showing a long toast; it removes nothing from the
 * list.
 */
package cn.xiaoneng.adapter;

import android.view.View;
import android.widget.Toast;

/**
 * 单击滑动出现的删除按钮时的动作
 * 
 */
class DeleteClickListener implements View.OnClickListener {
	final MessageListAdapter owner;

	DeleteClickListener(MessageListAdapter owner) {

		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Toast.makeText(owner.context, "删除", Toast.LENGTH_LONG).show();
	}
}
