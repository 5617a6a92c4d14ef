/*
 * Shows and cancels one status bar notification. getInstance keeps a single instance and rebuilds
 * it whenever a different Context is passed, so the context and NotificationManager it uses always
 * come from the most recent caller.
 */
package cn.xiaoneng.leavemsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {

	public NotificationManager notificationManager = null;
	Context context;
	
	private static NotificationHelper instance = null;
	
	private NotificationHelper(Context context){
		this.context = context;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static NotificationHelper getInstance(Context context){
		if(instance == null || instance.context != context){
			instance = new NotificationHelper(context);
		}
		return instance;
	}
	
	/**
	 * Every notification uses id 0, so each new one replaces the previous one, and this call
	 * removes it.
	 */
	public void cancelNotification(){
		if(notificationManager != null){
			notificationManager.cancel(0);
		}
	}
	
	public void showNotification(boolean vibrate, int iconId, String msg, String msgContent, Class cls)
	{
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(msg);
		builder.setContentText(msgContent);
		builder.setSmallIcon(iconId);
		
		Notification notification = builder.build();
		
		Intent notificationIntent = new Intent(context, cls);
		
 		// Uses request code 0 and no flags; a tap opens cls from the stored context.
 		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
 		notification.contentIntent = contentIntent;// 点击弹出Intent.
		notification.icon = iconId;// 设置图标
		notification.tickerText = msg;// 状态栏标题
		// Without vibrate, defaults keeps the value the builder set.
		if(vibrate){
			notification.defaults = Notification.DEFAULT_VIBRATE;// 震动
		}
		notificationManager.notify(0, notification);// 显示在收取栏
	}
}
