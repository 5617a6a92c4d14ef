/*
 * Layers a zoom matrix over the picture's fitted matrix. Touch events go both to ScaleTracker,
 * which reports drags and pinches back here through GestureCallback, and to a GestureDetector for
 * taps and long presses. getScale reads the zoom matrix alone, so 1 means fitted, and apply
 * composes base then zoom into the view.
 */
package cn.xiaoneng.gesture;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Attaches to the picture view of the picture viewer: pinch and double tap zoom the picture
 * (1x to 3x, through the view's image matrix), a drag pans it while zoomed, a single tap goes to
 * the photo-tap listener, a long press to the long-click listener.
 */
public class PhotoZoomAttacher extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, GestureCallback {
	static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector detector;
	private final ScaleTracker tracker;
	private OnPhotoTapListener photoTapListener = null;
	private View.OnLongClickListener longClickListener = null;
	/** The fitted picture's matrix that zoom starts from; null until the first zoom. */
	private Matrix baseMatrix = null;
	private final Matrix zoomMatrix = new Matrix();

	public PhotoZoomAttacher(ImageView imageView) {
		this.imageView = imageView;
		this.detector = new GestureDetector(imageView.getContext(), this);
		this.tracker = new ScaleTracker(imageView.getContext());
		tracker.setCallback(this);
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/** The zoom factor against the fitted picture. */
	public float getScale() {
		float[] values = new float[9];
		zoomMatrix.getValues(values);
		// Scaling is always uniform, so MSCALE_X is the zoom factor; the identity matrix gives 1.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tracker sees each event before the detector, both always receive it, and the view
		// consumes it.
		tracker.onTouchEvent(event);
		detector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (photoTapListener != null) {
			photoTapListener.onPhotoTap(imageView, e.getX() / imageView.getWidth(), e.getY() / imageView.getHeight());
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (longClickListener != null) {
			longClickListener.onLongClick(imageView);
		}
	}

	/** A double tap zooms in 2x at the tap, or back to the fitted picture when zoomed. */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (getScale() > 1f) {
			// Reset also drops any pan, returning to the fitted picture.
			zoomMatrix.reset();
			apply();
		} else {
			onPointerZoom(2f, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public void onPointerMove(float dx, float dy) {
		if (getScale() > 1f) {
			zoomMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onPointerRotate(float degrees, float pivotX, float pivotY, float scale) {
	}

	@Override
	public void onPointerZoom(float scale, float pivotX, float pivotY) {
		float current = getScale();
		// The result is clamped to 1..3: at 2.5 a pinch of 1.5 asks for 3.75, gets 3, and scales
		// by 1.2 around the focus.
		float target = Math.max(1f, Math.min(MAX_SCALE, current * scale));
		zoomMatrix.postScale(target / current, target / current, pivotX, pivotY);
		// Landing exactly on 1 resets the matrix, so leftover panning cannot shift the fitted
		// picture.
		if (target == 1f) {
			zoomMatrix.reset();
		}
		apply();
	}

	private void apply() {
		if (baseMatrix == null) {
			// The displayed matrix is copied before switching to MATRIX, so zoom starts from the
			// picture as it was fitted.
			baseMatrix = new Matrix(imageView.getImageMatrix());
			imageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(matrix);
	}
}
