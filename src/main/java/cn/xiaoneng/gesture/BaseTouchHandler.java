/*
 * Reports single-finger drags to a GestureCallback as x and y deltas and serves as the base for
 * pinch tracking. The last touch point is stored after every event, so the first move is measured
 * from where the finger went down.
 */
package cn.xiaoneng.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns single-finger drags into move deltas for the callback; subclasses add pointer tracking
 * and pinch zoom.
 */
class BaseTouchHandler {
	GestureCallback callback;
	float lastTouchX;
	float lastTouchY;

	BaseTouchHandler(Context context) {
	}

	void setCallback(GestureCallback callback) {
		this.callback = callback;
	}

	float getTouchX(MotionEvent event) {
		return event.getX();
	}

	float getTouchY(MotionEvent event) {
		return event.getY();
	}

	/**
	 * Subclasses return true here to suppress drags during a pinch; this base never does.
	 */
	public boolean isScaleInProgress() {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = getTouchX(event);
		float y = getTouchY(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// No drag while two fingers zoom.
			if (!isScaleInProgress() && callback != null) {
				callback.onPointerMove(x - lastTouchX, y - lastTouchY);
			}
			break;
		}
		lastTouchX = x;
		lastTouchY = y;
		return true;
	}
}
