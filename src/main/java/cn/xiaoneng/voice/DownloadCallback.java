/*
 * Called by AudioDownloadTask on the UI thread when a download ends.
 */
package cn.xiaoneng.voice;

public interface DownloadCallback {
	void onDownloadComplete();
}
