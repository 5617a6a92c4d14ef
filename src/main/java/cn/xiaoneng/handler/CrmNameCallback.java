/*
 * Receives the merged guest-to-CRM-name map when the background fetch ends. It forwards the map to
 * the consultation screen's handler as message 112 and skips null or empty maps.
 */
package cn.xiaoneng.handler;

import android.os.Message;

import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.util2.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取CRM姓名异步任务回调函数
 */
class CrmNameCallback implements CrmNameListener {

	private final T2DMessageHandler handler;
	
	CrmNameCallback(T2DMessageHandler r_Handler) {
		this.handler = r_Handler;
	}
	
	@Override
	public void onCrmNamesLoaded(ConcurrentHashMap guestCrmNameMap) {
		Logger.debug("T2DMessageHandler # addRecentUserListComplete # guestCrmNameMap: " + guestCrmNameMap);
		if(guestCrmNameMap != null && ! guestCrmNameMap.isEmpty() ){
			Message message = Message.obtain();
			message.what = 112;
			message.obj = guestCrmNameMap;
			// This runs on the fetch thread. The map object itself becomes the payload, so the
			// receiver gets the same instance the fetcher filled.
			ConsultationActivity.consultManager.sendMessage(message);
		}

	}

}
