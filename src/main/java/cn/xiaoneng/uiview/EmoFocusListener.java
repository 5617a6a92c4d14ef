/*
 * Closes an open emoji panel when the watched view gains focus and restores the face button's
 * emoji background. Losing focus, or gaining it while the panel is already hidden, changes
 * nothing.
 */
package cn.xiaoneng.uiview;

import android.view.View;

import cn.xiaoneng.R;

class EmoFocusListener implements View.OnFocusChangeListener
{
	final FaceRelativeLayout owner;
	
	EmoFocusListener(FaceRelativeLayout layout)
	{
		owner = layout;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if(hasFocus && owner.faceContainer.getVisibility() == android.view.View.VISIBLE)
		{
			 owner.faceContainer.setVisibility(android.view.View.GONE);
			 owner.faceButton.setBackgroundResource(R.drawable.emo);
		}
	}
}
