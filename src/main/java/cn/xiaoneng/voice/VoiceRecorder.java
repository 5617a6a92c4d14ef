/*
 * Records microphone audio to an AMR file in the configured audio directory and reports the clip
 * length in seconds. stopRecording has the MediaRecorder released two seconds later.
 */
package cn.xiaoneng.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.init.SdkInitializer;
import cn.xiaoneng.util2.Logger;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	MediaRecorder recorder = new MediaRecorder();
	private String filePath;
	private long startTime = 0;

	public VoiceRecorder(String fileName) {
		this.filePath = buildFilePath(fileName);
	}

	public String startRecording() throws IOException {
		String state = Environment.getExternalStorageState();
		// Returns null, starting nothing, when external storage is not mounted or the directory
		// cannot be created.
		if (!state.equals(Environment.MEDIA_MOUNTED))  {
			Logger.error("SD Card is not mounted,It is  "+ state + ".");
			return null;
		}
		
		File directory = new File(filePath).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			Logger.error("Path to file could not be created");
			return null;
		}
		
		Context context = ClientManager.getInstance().context;
		if(context != null) SdkInitializer.pauseMusicPlayback(context);
		
		// MediaRecorder needs this order: source, format, encoder and settings, output file,
		// prepare, then start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(8000);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		// Taken just before start, so stopRecording measures from the moment recording begins.
		startTime = System.currentTimeMillis();
		recorder.start();

		return filePath;
	}

	public float stopRecording(){
		float seconds = 0;
		try {
			recorder.stop();
			float elapsed = (System.currentTimeMillis() - startTime) / 1000f;
			
			// the recorder is released a little later
			new Handler().postDelayed(new RecorderReleaseTask(this), 2000);
			
			if(elapsed < 0 && startTime <= 0)
				return seconds;
			
			seconds = elapsed;
		} catch (Exception e) {
			Logger.error("Exception ",e.toString());
			// A failed stop, e.g. after a very short press, still frees the recorder and the
			// microphone.
			new Handler().postDelayed(new RecorderReleaseTask(this), 2000);
		}
		
		return seconds;
	}
	
	public double getAmplitude() {
		if (recorder != null) {
			// getMaxAmplitude returns the peak since its previous call, so each 100 ms timer tick
			// sees that interval's peak; the method returns 0 once the recorder has been freed.
			double thisAmplitude = recorder.getMaxAmplitude();
			Logger.debug("振幅展示","AudioRecorder,thisAmplitude="+thisAmplitude);
			return thisAmplitude;
		}
		return 0;
	}

	public String buildFilePath(String fileName){
		// "voice1" becomes "voice1.amr"; a name that has any dot is kept as it is.
		if(!fileName.contains("."))
			fileName += ".amr";
		
		// Joined with no separator, so the configured directory string must end with one.
		return SdkInitializer.getSdkConfig().get("xn_audio_dir")+fileName;
	}
}
