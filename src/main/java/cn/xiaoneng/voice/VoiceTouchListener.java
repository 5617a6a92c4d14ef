/*
 * Push-to-talk touch handling that works entirely through the owner's package fields. A press
 * starts a new recorder and timer, and moves swap the volume and cancel images. Release and cancel
 * post message 0 to the owner's handler and restore the button. cancelled ends up true only after
 * ACTION_CANCEL, and startFailed is 1 only when starting threw on this press.
 */
package cn.xiaoneng.voice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.chat.ChatSessionManager;
import cn.xiaoneng.util2.Logger;

import java.io.File;

/**
 * Drives push-to-talk recording on the owner from touch actions: down, up, move and cancel.
 */
class VoiceTouchListener implements View.OnTouchListener {
	final VoiceInputManager owner;
	private final Context context;

	VoiceTouchListener(VoiceInputManager voiceInput, Context context) {
		this.owner = voiceInput;
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			owner.cancelled = false;
			owner.tickCount = 0;
			ChatSessionManager.getInstance().chatAdapter.stopVoicePlay();
			// A dialog still showing from an earlier press is dismissed, and the button is reset,
			// before anything starts.
			if (owner.dialog != null && owner.dialog.isShowing()) {
				owner.dialog.dismiss();
				owner.button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
				owner.button.setBackgroundResource(R.drawable.record1);
			}
			owner.startFailed = 0;
			// A press while already recording starts no second recorder.
			if (owner.state != owner.stateRecording) {
				try {
					owner.createDialog();
					// The name is the current time in milliseconds followed by "as", so two starts
					// in the same millisecond share a name.
					String tmpFile = Long.toString(System.currentTimeMillis()) + "as";
					owner.recorder = new VoiceRecorder(tmpFile);
					owner.state = owner.stateRecording;
					owner.duration = 0.0F;
					owner.fileName = owner.recorder.startRecording();
					// A null or blank path means recording did not start: the state returns to
					// idle and no timer or start Y is set, while startFailed stays 0.
					if (owner.fileName == null || owner.fileName.trim().length() == 0) {
						Logger.error("start record failed!");
						owner.button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
						owner.state = owner.stateIdle;
						owner.resetUi();
					} else {
						owner.audioFile = new File(owner.fileName);
						owner.startTimer(context);
						owner.downY = event.getY();
					}
				} catch (Exception e) {
					// With startFailed set to 1, later move and up events stop tracking Y for this
					// press.
					owner.startFailed = 1;
					owner.resetUi();
					Toast.makeText(context,
							context.getResources().getString(R.string.xn_toast_authority), Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP:
			owner.cancelled = false;
			if (owner.startFailed == 0) {
				owner.upY = event.getY();
			}
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(0);
			}
			owner.button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
			owner.button.setBackgroundResource(R.drawable.record1);
			break;
		case MotionEvent.ACTION_MOVE:
			owner.cancelled = false;
			if (owner.startFailed == 0) {
				owner.upY = event.getY();
				// Y grows downward, so sliding more than 100 pixels above the press point shows
				// the cancel image; for example, down at 800 and now at 650 gives 150.
				if (owner.downY - owner.upY > 100.0f) {
					owner.volumeImage.setVisibility(View.GONE);
					owner.cancelImage.setVisibility(View.VISIBLE);
				} else if (owner.downY - owner.upY <= 100.0f) {
					owner.volumeImage.setVisibility(View.VISIBLE);
					owner.cancelImage.setVisibility(View.GONE);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			owner.cancelled = true;
			if (owner.startFailed == 0) {
				owner.upY = event.getY();
			}
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(0);
			}
			owner.button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
			owner.button.setBackgroundResource(R.drawable.record1);
			break;
		default:
			owner.cancelled = false;
			owner.resetUi();
		}
		// Every event is consumed, so the button gets no further touch handling.
		return true;
	}
}
