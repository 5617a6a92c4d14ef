/*
 * Receives the result of a NormalDialog button press; the dialog's listeners always pass an empty
 * action string.
 */
package cn.xiaoneng.uiview;

public interface DialogCallback
{
	void onConfirm(String action);

	void onCancel(String action);
}
