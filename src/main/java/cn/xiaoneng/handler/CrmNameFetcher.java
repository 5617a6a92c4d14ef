/*
 * Runs on an executor thread to look up guest CRM names. It walks the URL list in batches of five
 * and issues one GET per URL. Each reply is parsed into a map and merged into the shared
 * concurrent map. The whole map is then passed to the handler's callback.
 */
package cn.xiaoneng.handler;

import cn.xiaoneng.parser.JsonParser;
import cn.xiaoneng.util2.HttpUtil;
import cn.xiaoneng.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步获取用户列表中客户的CRM姓名
 */
class CrmNameFetcher implements Runnable {
	private final int threads;
	private final ArrayList guestUrlList;
	private final ConcurrentHashMap hashmap_all;
	final T2DMessageHandler handler;
	
	CrmNameFetcher(T2DMessageHandler r_Handler, int r_threads, ArrayList r_guestUrlList, ConcurrentHashMap r_hashmapAll) {
		this.handler = r_Handler;
		this.threads = r_threads;
		this.guestUrlList = r_guestUrlList;
		this.hashmap_all = r_hashmapAll;
	}

	@Override
	public void run() {
				final int num_per_thread = 5;
				for (int i = 0; i < threads; i++) {
					for (int j = 0; j < num_per_thread; j++) {
						HashMap hashmap = new HashMap();
						// The index runs over threads*5 slots. For example, 12 URLs give 3 batches
						// and indices 0–14, so indices 12–14 fail the size check and are skipped.
						int index = i * num_per_thread + j;
						if (index < guestUrlList.size()) {
							String guest_crm_name_url = (String) guestUrlList.get(index);
							String guest_crm_name_json = HttpUtil.performGetRequestToString(guest_crm_name_url);

							hashmap = JsonParser.parseGuestUserCrmName(guest_crm_name_json); //获取客户CRM姓名
							if(hashmap != null){
								hashmap_all.putAll(hashmap);
							}
						}
					} // for j
				} // for i

				Logger.debug("T2DMessageHandler # getGuestCrmName # guestUserAllCrmNameMap: " + hashmap_all);
				// The callback must already be set on the handler, because it is read here without
				// a null check.
				handler.callback.onCrmNamesLoaded(hashmap_all);
	}

}
