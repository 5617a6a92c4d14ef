/*
 * Coordinates push-to-talk voice input for one chat target. bind attaches a touch listener to the
 * button. The timer thread and the handler then share this object's fields: state, startTime,
 * tickCount, duration, the dialog and its images, and the recorder. The timer reads the state and
 * the clock and posts messages; the handler updates the UI, stops the recorder and sends the clip.
 * createDialog must run before the dialog or its images are used.
 */
package cn.xiaoneng.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.xiaoneng.R;
import cn.xiaoneng.util2.Logger;

import java.io.File;

public class VoiceInputManager {
	/**
	 * Created lazily by getInstance; the public constructor still allows other instances.
	 */
	private static VoiceInputManager instance = null;
	
	/**
	 * The handler and timer read this as stateIdle or stateRecording.
	 */
	public int state = 0;
	final int stateIdle = 0;
	final int stateRecording = 1;
	private final int stateReleased = 2;
	private final int stateShort = 3;
	private final int stateFinished = 4;
	private final int stateError = 5;

	Context context;
	Dialog dialog;
	Button button;

	ImageView volumeImage;
	ImageView cancelImage;
	VoiceRecorder recorder;

	String fileName = null;
	File audioFile;
	float duration = 0;
	public long startTime = 0;
	
	int lastImageIndex = -1;
	int startFailed = 0;
	/**
	 * Indexed 0–9 by the handler's countdown, one image per second from 50 s to 59 s.
	 */
	int[] countdownImages = new int[] { R.drawable.ll9, R.drawable.ll8, R.drawable.ll7, R.drawable.ll6, R.drawable.ll5, R.drawable.ll4, 
			R.drawable.ll3, R.drawable.ll2, R.drawable.ll1, R.drawable.ll0 
		};
	float downY;
	float upY;
	String target = null;
	boolean cancelled = false;
	
	public static VoiceInputManager getInstance() {
		if(instance == null) {
			instance = new VoiceInputManager();
		}
		return instance;
	}
	
	/**
	 * Dismisses the dialog and restores the idle button only if the dialog is showing. The
	 * recorder is stopped either way, and any exception from it is ignored.
	 */
	final void resetUi(){
		if(dialog.isShowing()) {
			dialog.dismiss();
			button.setText(context.getResources().getString(R.string.xn_sdk_presstalk));
			button.setBackgroundResource(R.drawable.record1);
		}
		
		try {
			recorder.stopRecording();
		} catch (Exception e){}
	}
	
	final float elapsedSeconds(){
		// -1 means no recording is being timed, and the timer then posts the stop message. A start
		// 12,500 ms ago gives 12.5.
		if(startTime <= 0)
			return -1;
		
		return (System.currentTimeMillis() - startTime) / 1000f;
	}
	
	int tickCount = 0;
	
	void startTimer(Context context) {
		this.context = context;
		// A Thread can be started only once, so resetTimer must clear this field before startTimer
		// runs again, or start throws.
		if(thread == null)
			thread = new Thread(timerTask);
		
		thread.start();
	}
	
	Handler handler;
	private Thread thread;
	public VoiceInputManager(){
		// Handler() with no arguments binds to the calling thread's Looper, so the manager must be
		// built on a thread that has one, normally the UI thread.
		handler = new VoiceInputHandler(this);
	}
	
	private Runnable timerTask = new RecordTimerTask(this);
	
	public void bind(Context context, Button button, String target) {
		this.target = target;
		this.button = button;
		this.context = context;
		
		this.button.setOnTouchListener(new VoiceTouchListener(this, context));
	}
	
	void createDialog() {
		dialog = new Dialog(context, R.style.DialogStyle);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.xn_dialog_myvioce);
		
		volumeImage = (ImageView) dialog.findViewById(R.id.dialog_img);
		cancelImage = (ImageView) dialog.findViewById(R.id.dialog_img2);
		// Neither a touch outside nor back closes the dialog; only the handler or resetUi does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}
	
	void showDialog() {
		if (dialog != null && !dialog.isShowing()) dialog.show();
	}
	
	void updateVolumeImage(){
		double thisAmplitude = recorder.getAmplitude();
		
		Logger.debug("振幅展示","setDialogImage="+thisAmplitude);
		
		// Images run from sy7 (quiet) to sy1 (loud). An amplitude of 10 or less, or one exactly on
		// a bound such as 1000, keeps the current image.
		if(thisAmplitude > 10 && thisAmplitude < 1000){
			volumeImage.setImageResource(R.drawable.sy7);
		}else if(thisAmplitude > 1000 && thisAmplitude < 3200){
			volumeImage.setImageResource(R.drawable.sy6);
		}else if(thisAmplitude > 3200 && thisAmplitude < 5000){
			volumeImage.setImageResource(R.drawable.sy5);
		}else if(thisAmplitude > 5000 && thisAmplitude < 8000){
			volumeImage.setImageResource(R.drawable.sy4);
		}else if(thisAmplitude > 8000 && thisAmplitude < 14000){
			volumeImage.setImageResource(R.drawable.sy3);
		}else if(thisAmplitude > 14000 && thisAmplitude < 20000){
			volumeImage.setImageResource(R.drawable.sy2);
		}else if(thisAmplitude > 20000){
			volumeImage.setImageResource(R.drawable.sy1);
		}
	}
	
	void resetTimer() {
		// With startTime zeroed, elapsedSeconds returns -1 until the timer task sets it again.
		startTime = 0;
		thread = null;
	}
	
	public boolean isDialogShowing() {
		return (dialog != null) ? dialog.isShowing() : false;
	}
}
