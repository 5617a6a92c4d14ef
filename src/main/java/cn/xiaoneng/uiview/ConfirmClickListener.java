/*
 * Handles the confirm button of a NormalDialog: it notifies the shared static callback, if one is
 * set, with an empty action, then dismisses the dialog.
 */
package cn.xiaoneng.uiview;

import android.view.View;

class ConfirmClickListener implements android.view.View.OnClickListener
{
	final NormalDialog dialog;

	ConfirmClickListener(NormalDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if(NormalDialog.callback != null)
			NormalDialog.callback.onConfirm("");

		dialog.dismiss();
	}
}
