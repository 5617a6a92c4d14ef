package cn.xiaoneng.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Attaches to the picture view of the picture viewer: a single tap goes to the photo-tap
 * listener, a long press to the long-click listener.
 */
public class ChatManager extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private final ImageView imageView;
	private final GestureDetector detector;
	private OnPhotoTapListener photoTapListener = null;

	public ChatManager(ImageView imageView) {
		this.imageView = imageView;
		this.detector = new GestureDetector(imageView.getContext(), this);
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		imageView.setOnLongClickListener(listener);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// The view still handles the event, so its long click works.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (photoTapListener != null) {
			photoTapListener.onPhotoTap(imageView, e.getX() / imageView.getWidth(), e.getY() / imageView.getHeight());
		}
		return true;
	}
}
