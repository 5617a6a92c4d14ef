package cn.xiaoneng.uiview;

/**
 * Receives the chosen button; the shown dialog always passes an empty action.
 */
public interface DialogCallback
{
	public abstract void onConfirm(String action);

	public abstract void onCancel(String action);
}
