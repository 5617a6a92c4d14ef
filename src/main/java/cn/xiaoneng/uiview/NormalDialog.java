/*
 * Confirm/cancel alert dialog whose message, button labels and callback pass through static
 * fields. show() stores them, builds a dialog that can't be cancelled by back or outside touch,
 * and returns it. The dialog's views exist only after onCreate runs, when the dialog is first
 * shown, and onCreate then reads the static fields. The confirm and cancel listeners read the
 * static callback and dismiss the dialog.
 */
package cn.xiaoneng.uiview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.R;

public class NormalDialog extends AlertDialog
{
	private static NormalDialog instance = null;

	private static String contents = null;

	private static String cancelText = null;

	private static String confirmText = null;

	static Context context = null;

	static DialogCallback callback;

	TextView titleView;
	TextView confirmView;
	TextView cancelView;
	TextView contentsView;
	View divider;

	public NormalDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public static NormalDialog show(Context ct, int style, String msg, String confirm, String cancel, DialogCallback back)
	{
		callback = back;
		instance = new NormalDialog(ct, style);

		instance.setCancelable(false);
		instance.setCanceledOnTouchOutside(false);

		contents = msg;
		NormalDialog.cancelText = cancel;
		NormalDialog.confirmText = confirm;

		// On a newly constructed dialog these views are still null, so these guarded calls are
		// skipped and onCreate applies the text instead.
		if (instance.contentsView != null)
			instance.contentsView.setText(contents);

		if (instance.cancelView != null)
			instance.cancelView.setText(NormalDialog.cancelText);

		if (instance.confirmView != null)
			instance.confirmView.setText(NormalDialog.confirmText);

		return instance;
	}

	/**
	 * Dismisses only the dialog most recently created by show(), and only while it is showing.
	 */
	public static void dismissIfShowing(){
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xn_normal_dialog);
		titleView = (TextView) findViewById(R.id.tv_title);

		contentsView = (TextView) findViewById(R.id.tv_contents);
		contentsView.setText(contents);

		confirmView = (TextView) findViewById(R.id.tv_toconfirm);
		cancelView = (TextView)findViewById(R.id.tv_tocancel);
		divider = findViewById(R.id.view1);

		confirmView.setText(confirmText);
		cancelView.setText(cancelText);

		// The cancel button and its divider appear only when both a callback and cancel text were
		// given; otherwise only confirm is shown.
		if(callback != null && cancelText != null)
			cancelView.setVisibility(View.VISIBLE);
		else
		{
			divider.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
		}

		confirmView.setOnClickListener(new ConfirmClickListener(this));

		cancelView.setOnClickListener(new CancelClickListener(this));
	}
}
