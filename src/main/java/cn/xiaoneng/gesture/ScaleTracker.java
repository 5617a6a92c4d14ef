/*
 * Adds pinch-scale detection to PointerTracker: every touch event goes to a ScaleGestureDetector
 * first, then through the pointer tracking, and isScaleInProgress reports the detector's state.
 */
package cn.xiaoneng.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
class ScaleTracker extends PointerTracker {
	public ScaleTracker(Context context) {
		super(context);
		// Field initializers run right after super(context), so scaleListener is already set when
		// the detector is built.
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);

	private final ScaleGestureDetector scaleDetector;

	@Override
	public boolean isScaleInProgress() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
