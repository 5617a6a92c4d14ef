/*
 * Contract the fetcher uses to hand back the merged CRM name map.
 */
package cn.xiaoneng.handler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取CRM姓名异步任务回调函数
 */
interface CrmNameListener {
	public void onCrmNamesLoaded(ConcurrentHashMap guestCrmNameMap);
}
