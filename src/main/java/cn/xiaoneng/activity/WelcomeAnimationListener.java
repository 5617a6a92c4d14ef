/*
 * Forwards only the end of an Animation to WelcomeActivity.openNextScreen; the start and repeat
 * callbacks are empty.
 */
package cn.xiaoneng.activity;

import android.view.animation.Animation;

/**
 * When the logo has faded in, the welcome screen routes to the guide, the tabs or the login page.
 */
class WelcomeAnimationListener implements Animation.AnimationListener {
	/**
	 * Fixed at construction; every end of the animation this listener is attached to calls
	 * openNextScreen on this same activity.
	 */
	private final WelcomeActivity activity;

	WelcomeAnimationListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.openNextScreen();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
