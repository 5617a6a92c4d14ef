/*
 * Downloads a voice file in the background. doInBackground GETs the URL in params[0] and writes
 * the body to a file named params[1] in the configured audio directory. Afterwards onPostExecute,
 * on the UI thread, tells the callback that the download has ended.
 */
package cn.xiaoneng.voice;

import android.os.AsyncTask;

import cn.xiaoneng.init.SdkInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioDownloadTask extends AsyncTask<String, Void, Boolean> {
	public DownloadCallback callback;
	
	public AudioDownloadTask(DownloadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Six seconds to connect; no read timeout is set here.
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			
			File dir = new File((String) SdkInitializer.getSdkConfig().get("xn_audio_dir"));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = params[1];
			File file = new File(dir, fileName);
			
			// Any other status leaves the file unwritten.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fos = new FileOutputStream(file);
				is = conn.getInputStream();
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			}
			
			// only an exception counts as failure
			return true;
		} catch (Exception e) {
		} finally {
			// Closes both streams whether the download succeeded or threw; errors from close are
			// ignored.
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (IOException e) {}
		}
		
		return false;
	}
	
	/**
	 * The callback takes no result, so it is called the same way after success or failure.
	 */
	protected void notifyResult( Boolean result) {
		super.onPostExecute(result);
		if(callback!=null)
			callback.onDownloadComplete();
	}
	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}
}
