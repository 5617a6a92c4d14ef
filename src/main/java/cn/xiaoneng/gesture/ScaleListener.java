/*
 * Forwards each pinch step's scale factor and focus point to the tracker's callback as
 * onPointerZoom.
 */
package cn.xiaoneng.gesture;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step to the tracker's callback as a zoom around the fingers' focus.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ScaleTracker tracker;

	ScaleListener(ScaleTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = detector.getScaleFactor();
		if (Float.isNaN(scale) || Float.isInfinite(scale)) {
			// Returning false makes ScaleGestureDetector keep accumulating the gesture instead of
			// treating this step as handled.
			return false;
		}
		if (tracker.callback != null) {
			tracker.callback.onPointerZoom(scale, detector.getFocusX(), detector.getFocusY());
		}
		return true;
	}
}
