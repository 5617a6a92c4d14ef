/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8, or null on any failure.
 * performGetRequestToString opens the connection, checks the status and hands the response stream
 * to readStreamToString, which buffers it fully before decoding. The stream and the connection are
 * released in finally whatever the outcome.
 */
package cn.xiaoneng.util2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * 从输入流中读取内容
	 */
	private static String readStreamToString(InputStream is, String encode) {
		Logger.debug("HttpUtil # getResultString # inputStream: " + is + "; encode: " + encode);
		
		String resultString = null;
		ByteArrayOutputStream bOS = new ByteArrayOutputStream();
		// Bytes are gathered in 1024-byte chunks and decoded once at the end, so a multi-byte
		// character split across two reads still decodes correctly. A null stream gives null, and
		// the input stream is left for the caller to close.
		byte[] buffer = new byte[1024];
		int len = 0;
		if (is != null) {
			try {
				while ((len = is.read(buffer)) != -1) {
					bOS.write(buffer, 0, len);
				}
				resultString = new String(bOS.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bOS != null) {
					try {
						bOS.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return resultString;
	}

	/**
	 * 执行http get操作
	 */
	public static String performGetRequestToString(String urlStr) {
		Logger.debug("HttpUtil # performGetRequestToString # urlStr: " + urlStr);
		
		String resultString = null;
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		URL url;
		try {
			url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each time out after 10 seconds; a timeout is caught below and
			// yields null.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(10000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			// Only status 200 produces a body; any other code, such as 204 or 404, returns null.
			if (httpURLConnection.getResponseCode() == 200) {
				inputStream = httpURLConnection.getInputStream();
				resultString = readStreamToString(inputStream, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return resultString;
	}
}
