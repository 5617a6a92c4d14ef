/*
 * Click listener that closes its AboutUsActivity by calling finish on any click.
 */
package cn.xiaoneng.activity;

import android.view.View;

class AboutUsBackListener implements View.OnClickListener
{
	final AboutUsActivity owner;

	AboutUsBackListener( final AboutUsActivity owner )
	{
		this.owner = owner;
	}

	@Override
	public void onClick( final View view )
	{
		owner.finish();
	}
}
