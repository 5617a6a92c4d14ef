/*
 * Downloads an APK in the background and then opens the system installer for it. execute takes
 * three strings: the download URL, the target directory and the file name. doInBackground passes
 * them to downloadFile, and the resulting File, or null, reaches installApk through onPostExecute.
 * The optional ProgressBar is shown before the download, set by updateProgress and hidden when the
 * task ends; the Context is used to start the install activity.
 */
package cn.xiaoneng.leavemsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import cn.xiaoneng.util2.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask {
    ProgressBar progressBar = null;
    Context context = null;

    public ApkDownloadTask(Context context,
            ProgressBar progressBar){
        this.progressBar = progressBar;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        return downloadFile((String) objects[0], (String) objects[1], (String) objects[2]);
    }

    @Override
    protected void onPostExecute(Object object) {

        installApk((File)object);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {

        updateProgress((Integer[])values);
    }

    /**
     * Returns the file at directory/name. If that file already exists, it is returned without any
     * network request. Returns null when the server does not answer HTTP 200 or when an exception
     * occurs, and creates the directory when it is missing.
     */
    protected File downloadFile(String... values){
        Logger.debug("APP升级","开始下载");
        try {
            String path = values[1];
            String apkName = values[2];
            FileOutputStream os = null;
            InputStream is = null;

            File dir = new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }
            File apkFile = new File(path,apkName);
            if(!apkFile.exists()){
                URL url = new URL(values[0]);
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(5000);
                // The connect timeout is 5000 ms. The read timeout is 10*60*1000 = 600000 ms, so a
                // stalled read may wait up to ten minutes.
                http.setReadTimeout(10*60*1000);
                http.setInstanceFollowRedirects(true);
                http.setDoInput(true);

                if(http.getResponseCode() == HttpURLConnection.HTTP_OK){
                    os = new FileOutputStream(apkFile);
                    is = http.getInputStream();
                    byte[] buff = new byte[1024];
                    int count;
                    while((count = is.read(buff)) != -1){
                        os.write(buff,0,count);
                    }
                }else{
                    // No package to install.
                    return null;
                }
                if(os != null){
                    os.close();
                }
                if(is != null){
                    is.close();
                }
            }
            return apkFile;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial package is not kept, or the next update would install it as complete.
            new File(values[1], values[2]).delete();
            Logger.debug("APP升级","下载失败");
        }
        return null;
    }

    /**
     * Sets the bar's progress to values[0]; does nothing when there is no bar.
     */
    protected void updateProgress(Integer... values){
        super.onProgressUpdate(values);
        if(progressBar != null){
            progressBar.setProgress(values[0]);
        }
    }

    /**
     * Always hides the bar. Starts ACTION_VIEW with the package-archive MIME type only when the
     * file is non-null, and a failure to start the activity is printed, not thrown.
     */
    protected void installApk(File apkFile){
        super.onPostExecute(apkFile);
        try {
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            if(apkFile != null){
                Logger.debug("APP升级","开始安装");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
