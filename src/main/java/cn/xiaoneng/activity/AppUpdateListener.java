/*
 * Dialog callback that, on confirmation, downloads the app package named by the "androidurl" entry
 * of the about screen's update info into a folder under external storage; cancelling does nothing.
 */
package cn.xiaoneng.activity;

import android.os.Environment;

import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.Logger;

/**
 * 
 * Title: AppUpdateListener.java
 * 
 * Description: 升级APP
 * 
 */
class AppUpdateListener implements DialogCallback{

	final AboutUsActivity aboutActivity;
	
	AppUpdateListener(AboutUsActivity aboutActivity){
		this.aboutActivity = aboutActivity;
	}
	
	@Override
	public void onConfirm(String data) {
		try{
			// A missing key yields null, and the substring call below then throws into the catch,
			// so no download starts.
			String appFileUrl = (String)aboutActivity.updateInfo.get("androidurl");
			String applocalstoredir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/file/";
			// Takes everything after the last slash as the file name: "a/b/app.apk" gives
			// "app.apk". With no slash, lastIndexOf returns -1, so the whole URL is kept.
			String appFileName = appFileUrl.substring(appFileUrl.lastIndexOf("/") + 1);
			Logger.debug("APP升级","appFileUrl=" +  appFileUrl + ",applocalstoredir=" + applocalstoredir + ",appFileName=" + appFileName);
			AppUtil.startDownload(aboutActivity, appFileUrl, applocalstoredir, appFileName, null);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onCancel(String data) {
		
	}
}
