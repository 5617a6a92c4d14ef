/*
 * Tracks which pointer of a multi-touch event is active, so getTouchX and getTouchY read one
 * finger's coordinates. Down picks the first pointer and up or cancel clears it; when the active
 * pointer lifts while others remain, its role passes to another pointer and lastTouchX/lastTouchY
 * jump to that pointer's position. Each event stores the active pointer's index before
 * BaseTouchHandler handles it.
 */
package cn.xiaoneng.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
class PointerTracker extends BaseTouchHandler {
	public PointerTracker(Context context) {
		super(context);
	}

	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Extract the index of the pointer that left the touch sensor
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = event.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				activePointerId = event.getPointerId(newPointerIndex);
				lastTouchX = event.getX(newPointerIndex);
				lastTouchY = event.getY(newPointerIndex);
			}
			break;
		}
		// With no active pointer, pointer id 0 is looked up instead; if reading at the stored
		// index throws, getTouchX and getTouchY fall back to the event's first pointer.
		final int pointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
		activePointerIndex = pointerIndex;
		return super.onTouchEvent(event);
	}

	@Override
	float getTouchX(MotionEvent event) {
		try {
			return event.getX(activePointerIndex);
		} catch (Exception e) {
			return event.getX();
		}
	}

	@Override
	float getTouchY(MotionEvent event) {
		try {
			return event.getY(activePointerIndex);
		} catch (Exception e) {
			return event.getY();
		}
	}
}
