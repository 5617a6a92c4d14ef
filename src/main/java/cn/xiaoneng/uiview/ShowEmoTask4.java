/*
 * Runnable that makes the owner's emoji panel container visible when run.
 */
package cn.xiaoneng.uiview;

class ShowEmoTask4 implements Runnable
{
	final FaceRelativeLayout owner;
	
	ShowEmoTask4(FaceRelativeLayout layout)
	{
		owner = layout;
	}
	
	@Override
	public void run()
	{
		owner.faceContainer.setVisibility(android.view.View.VISIBLE);
	}
}
