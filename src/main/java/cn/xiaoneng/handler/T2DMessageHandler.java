/*
 * Singleton listener that receives chat-connection events from T2DConnectionManager and turns them
 * into stored data and UI messages. Most events are packed into an Android Message and sent to
 * ConsultationActivity.consultManager. Login and connect failures go to the login or tab-host
 * handler, depending on the foreground activity. When the recent-user list arrives, each contact
 * is merged with its stored record, the list is saved, and a background CRM name lookup starts;
 * its result comes back through the callback field. The constructor registers the instance with
 * the connection manager, so getInstance or reset must run before any events can arrive.
 */
package cn.xiaoneng.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.client.ChatEventListener;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.database.DatabaseManager;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.model.entity.DetailInfo;
import cn.xiaoneng.services.MyService;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.util2.TransferData;
import cn.xiaoneng.util2.FileUtil;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpUtil;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;
import cn.xiaoneng.util2.PrefsStore;
import cn.xiaoneng.util2.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class T2DMessageHandler implements ChatEventListener {
	private static T2DMessageHandler instance = null;
    /**
     * Latest merged contact list, replaced as a whole on each addRecentUserListComplete; it stays
     * null until the first list arrives.
     */
    public ArrayList recentUserList = null;
	/**
	 * Set by addRecentUserListComplete just before the CRM fetch starts; the fetcher reads it from
	 * its own thread.
	 */
	CrmNameListener callback = null;
    
    /**
     * Private, so instances come only from getInstance or reset; registering here means each new
     * instance starts receiving connection events.
     */
    private T2DMessageHandler(){
    	registerListener();
    }
    
    /**
     * Builds one CRM lookup URL per guest from the user id, the current time, the site id, the
     * site key as sourceid and the login token. It returns null for a null or empty list, or when
     * the token is null or empty, and the caller treats null as nothing to fetch.
     */
    private ArrayList getGuestCrmUrls(ArrayList guest_user_list) {
       	Logger.debug("T2DMessageHandler # getGuestCrmUrl # guestUserList: " + guest_user_list);
    	if(guest_user_list == null || guest_user_list.isEmpty()){
    		return null;
    	}
    	
     	String token = GlobalParams.loginUser.userToken;
     	Logger.debug("T2DMessageHandler # getGuestCrmName # token: ***");
     	if(token == null || token.isEmpty()){
     		return null;
     	}
     	
    	ArrayList url_list = new ArrayList();     
     	String siteid_value = GlobalParams.loginUser.siteId;
		String sourceid_value = GlobalParams.loginUser.siteKey;
		for (ChatConfig guestUser : (ArrayList<ChatConfig>) guest_user_list) {
	        String guest_user_id = guestUser.getUserId(); //当前会话（客户，群）user id
	        String guest_crmurl = GlobalParams.crmServer + "?userid=" + guest_user_id + "&t=" + System.currentTimeMillis()
					+ "&siteid=" + siteid_value + "&latest=0" + "&action=getallinfo" + "&sourceid=" + sourceid_value
					+ "&sourcetoken=" + token; //url 分别为userid siteid sourceid sourcetoken名字传值
	        url_list.add(guest_crmurl);
		}
		
		return url_list;
    }
	
	/**
	 * 异步任务 执行完成后的回调函数
	 */
	private void setCallback(CrmNameListener crmNameListener) {
		this.callback = crmNameListener;
	}
	
	/**
	 * Picks where failure message 99 goes, based on the foreground activity. With no current
	 * activity it goes to the tab host if that handler exists. Otherwise the null class name fails
	 * the login-screen check and falls into the same tab-host branch, where a null handler means
	 * the message is dropped.
	 */
	private void notifyLoginFailure(String failedReasonID) {
    	Logger.debug("T2DMessageHandler # notifyLoginFailure # failedReasonID: " + failedReasonID);
    	
		try {
            Message msg = Message.obtain();
            msg.what = 99;
            msg.obj = failedReasonID;
            
			Activity currentActivity = XNApplication.instance.getCurrentActivity();
			String currentClassName = null;
			if(currentActivity != null){
				currentClassName = currentActivity.getComponentName().getClassName();
			}else{
				Logger.debug("T2DMessageHandler # notifyLoginFailure # currentClassName is null");
				
				if(TabHostActivity.uiHandler != null){
					TabHostActivity.uiHandler.sendMessage(msg);
					return;
				}
			}
			Logger.debug("T2DMessageHandler # notifyLoginFailure # currentClassName: " + currentClassName);
			
			//登录时当前界面处于登陆中时处理
			if(AppUtil.loginActivityClassName.equals(currentClassName) 
					&& !"10005".equals(failedReasonID) 
					){
				if(LoginActivity.handler != null){
					LoginActivity.handler.sendMessage(msg);
				}
				
			}else{
				//非登陆界面接收信息
				if(TabHostActivity.uiHandler != null){
					TabHostActivity.uiHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
     * 保存来源
     * @param userID 当前登录用户id
     * @param siteID 站点id
     * @param userToken 用户令牌
     */
    private void saveVisitorSource(String userID, String siteID, String userToken){
    	// Fetches the resolved visitor-source URL and stores the reply body under the login user's
    	// site id. A null or blank URL or reply stores nothing, and any exception is logged and
    	// swallowed so the caller carries on.
    	Logger.debug("T2DMessageHandler # saveVisitorSource # userID: " + userID + "; siteID: " + siteID + "; userToken: ***");
    	
    	String visitorSourceURL = null;
    	try {
    		visitorSourceURL = getVisitorSourceUrl(userID, siteID, userToken);
        	Logger.debug("T2DMessageHandler # saveVisitorSource # visitorSourceURL: " + visitorSourceURL);
        	if(visitorSourceURL != null && visitorSourceURL.trim().length() > 0 ){	//来源地址
        		String visitorSource = HttpUtil.performGetRequestToString(visitorSourceURL);
        		if(visitorSource != null && visitorSource.trim().length() > 0){
        			AccountStore.saveVisitorSource(GlobalParams.application, GlobalParams.loginUser.siteId, visitorSource);
        		}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
     * 返回替换参数后的来源url，替换失败时返回原始模板
     * @param userID 当前登录用户id
     * @param siteID 站点id
     * @param userToken 用户令牌
     * @return 来源url
     */
    private String getVisitorSourceUrl(String userID, String siteID, String userToken) {
    	Logger.debug("T2DMessageHandler # getVisitorSourceURL # userID: " + userID + "; siteID: " + siteID + "; userToken: ***");
    	
		String visitorSource = null;
        String visitorSourceURL = null;
        // Any exception in this getter chain falls back to the value stored under key
        // visitorsource in the system URL store; if that read also throws, null is returned.
        try {
        	visitorSource = GlobalParams.loginUser.getCustomerUser().getDetail().getInfo().getVisitorSourceUrl();
		} catch (Exception e) {
			try {
				visitorSource = AccountStore.getString(XNApplication.instance, GlobalParams.systemUrlStoreName, "visitorsource");
			} catch (Exception e1) {
				e1.printStackTrace();
				return visitorSourceURL;
			}
		}
		
        try {
			// A null or blank template leaves the result null; if placeholder replacement throws,
			// the raw template is returned instead.
			if(visitorSource != null && visitorSource.trim().length() > 0){
				visitorSourceURL = MyUtil.replaceUrlPlaceholders(visitorSource, userID, siteID, userToken);
			}
        } catch (Exception e) {
        	visitorSourceURL = visitorSource;
			e.printStackTrace();
		}
        
        return visitorSourceURL;
    }
	
	/**
	 * 异步获取用户列表中客户的CRM姓名
	 */
    private void fetchGuestCrmNames(ArrayList guestUserArrayList) {
    	Logger.debug("T2DMessageHandler # getGuestCrmName # guestUserList: " + guestUserArrayList);
    	
    	final ArrayList guest_user_list = guestUserArrayList;
    	ArrayList url_list = getGuestCrmUrls(guest_user_list);
    	if(url_list == null || url_list.isEmpty()){
    		return;
    	}
    	
    	try {
    		final ArrayList guest_url_list = url_list;
			// The size is held as a double so the division below is not truncated: 12 URLs give
			// 12/5 = 2.4, which rounds up to 3 batches.
			double num = guest_url_list.size();
			// Only one task is submitted, so all requests run one after another on a single pool
			// thread while this method returns at once.
			ExecutorService service = Executors.newCachedThreadPool();
			final int num_per_thread = 5;
			int threads = (int) Math.ceil(num / num_per_thread);    //批次数，向上取整
			// A fresh map is made per call; the fetcher fills it and passes the same object to the
			// callback.
			final ConcurrentHashMap hashmap_all = new ConcurrentHashMap();
			
			service.execute(new CrmNameFetcher(this, threads, guest_url_list, hashmap_all));

		} catch (Exception e) {
			e.printStackTrace();	
		}

    }

    
	/**
	 * Creates the instance lazily; the first call also registers it for connection events through
	 * the constructor.
	 */
	public static T2DMessageHandler getInstance(){
		if(instance == null){
			instance = new T2DMessageHandler();
		}
		return instance;
	}
	
	private void registerListener() {
		T2DConnectionManager.getInstance().registerT2DConnectionCallback(this);
	}


    /**
     * Only drops the static reference; unlike reset, it creates no replacement.
     */
    public void clearInstance(){
    	if(instance != null){
    		instance = null;
    	}
    }

    /**
     * Replaces the handler with a new one, which registers itself for the next login.
     */
    public static void reset(){
    	instance = null;
    	getInstance();
    }

	@Override
	public void onClose() {
		
	}

	@Override
	public void addRecentUserListComplete() {
		Logger.debug("T2DMessageHandler # addRecentUserListComplete # in");
		
		try {
			// Copies the manager's recent users into a list, then builds newArraylist by merging
			// each contact with its stored record.
			Collection arraySet = T2DConnectionManager.getInstance().getRecentUsers(); 
			ArrayList arrayList = new ArrayList(arraySet);
			
			ArrayList newArraylist = new ArrayList();
			Logger.debug("T2DMessageHandler # addRecentUserListComplete # arrayList: " + arrayList);
			for (ChatConfig chatConfig : (ArrayList<ChatConfig>) arrayList) {
				String guestID = chatConfig.getUserId();
				// Contacts without a user id are kept unchanged and skip all database lookups.
				if (guestID == null) {
					newArraylist.add(chatConfig);
					continue;
				}
				
				// The stripped id names the chat table and the latest-message query, while the
				// stored contact record is looked up by the original id.
				guestID = MyUtil.stripSeparators(guestID);
				
				//判断该客户的聊天记录表是否存在
				boolean isTableExisted = DatabaseManager.getInstance().isTableExists(guestID);
				Logger.debug("T2DMessageHandler # addRecentUserListComplete # isTableExisted: " + isTableExisted);
				
				//根据当前id取得表中对应某一条记录  
				ChatConfig dbChatConfig = GlobalParams.getInstance().recentContactDao.selectGuestUserInfo(chatConfig.getUserId(), true);			
				// If there is no table but a stored record exists, the contact takes the unread
				// count (only if positive), last message, extra info and flag. With no stored
				// record the contact is kept as received. When both exist, the full merge below
				// runs.
				if (!isTableExisted || dbChatConfig == null) {
					if (!isTableExisted && dbChatConfig != null) {
						int msgCount = dbChatConfig.getUnreadCount();
						if ( msgCount > 0) {
							chatConfig.setUnreadCount(msgCount);
						}
						
						chatConfig.setLastMessage(dbChatConfig.getLastMessage());
						chatConfig.setExtraInfo(dbChatConfig.getExtraInfo());	
						// Flag 1 from either side wins, so a stored flag is kept even when the
						// incoming contact lacks it.
						if (chatConfig.getFlag() == 1 || dbChatConfig.getFlag() == 1) {
							chatConfig.setFlag(1);
						}			
						newArraylist.add(chatConfig);
						continue;
					}
					newArraylist.add(chatConfig);
					continue;
				}
				JSONArray latestMessageArray = GlobalParams.getInstance().recentContactDao.selectLatestMessage(guestID);
				
				Logger.debug("T2DMessageHandler # addRecentUserListComplete # latestMessageArray: " + latestMessageArray);
				try {
					// Index 0 holds the message text and index 1 its time; an empty array leaves
					// both untouched.
					if (latestMessageArray != null && latestMessageArray.length() > 0) {
							chatConfig.setLastMessage(latestMessageArray.getString(0));
							chatConfig.setLastMessageTime(latestMessageArray.getLong(1));
					}
					
					
					// The stored unread count, last message and extra info then replace the
					// incoming values; the unread count is replaced even when it is zero.
					chatConfig.setUnreadCount(dbChatConfig.getUnreadCount());
					chatConfig.setLastMessage(dbChatConfig.getLastMessage());
					chatConfig.setExtraInfo(dbChatConfig.getExtraInfo());
					
					if (chatConfig.getFlag() == 1 || dbChatConfig.getFlag() == 1) {
						chatConfig.setFlag(1);
					}
					
					newArraylist.add(chatConfig);
				} catch (JSONException e) {
					// On a JSON error the contact is not added, so it drops out of both the
					// published list and the saved list.
					e.printStackTrace();
				}
			}
			
			// The field is assigned before message 100 is sent, so anything handling that message
			// sees the new list.
			recentUserList = newArraylist;
	
			Message msg = Message.obtain();
			msg.what = 100;
			ConsultationActivity.consultManager.sendMessage(msg);
			
			//将当前会话（客户，群）列表存入数据库
			for (ChatConfig chatConfig : (ArrayList<ChatConfig>) newArraylist) {
				// Each contact is saved with the site key. After this loop the callback is
				// installed before the CRM fetch starts, because the fetcher calls it without a
				// check.
				GlobalParams.getInstance().recentContactDao.addRecentContact(chatConfig, GlobalParams.loginUser.siteKey, "");
			}
			
			//回调函数 返回取得的crm姓名数据
			setCallback(new CrmNameCallback(this));

			//获取当前会话（客户，群）的CRM姓名
			fetchGuestCrmNames(newArraylist);
		} catch (Exception e) {
			// An exception anywhere above ends the update after logging, and the steps that come
			// later (saving, CRM fetch) do not run.
			e.printStackTrace();	
		}
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void notifyNetworkConnectStatus(int connectStatus) {
		Logger.debug("T2DMessageHandler # notifyNetworkConnectStatus # connectStatus: " + connectStatus);
		
		// Negative statuses are ignored; all others are forwarded as message 108 with the status
		// in arg1.
		if(connectStatus >= 0){
			try {
	            Message msg = Message.obtain();
	            msg.arg1 = connectStatus;
	            msg.what = 108;
	            ConsultationActivity.consultManager.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The server's unhandled leave-message count (channel type 200) goes to the tab badge. */
	@Override
	public void notifyUntreatedMsgNumChanged(final int num) {
		// The badge update is posted with runOnUiThread so it runs on the main thread whatever
		// thread delivers this event; TabHostActivity.instance must already exist.
		TabHostActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				TabHostActivity.updateLeaveMsgBadge(num);
			}
		});
	}

	@Override
	public void notifyUserCode(String usercode, long loginTime) {
		Logger.debug("T2DMessageHandler # notifyUserCode # usercode: ***; loginTime: " + loginTime);
		try {
			// The new token is stored and saved first; the file names below read it back from
			// loginUser.userToken, and the URL placeholders receive it as usercode.
			GlobalParams.loginUser.userToken = usercode;
			AccountStore.updateLoginUser(GlobalParams.application, GlobalParams.storeName, GlobalParams.loginUser);
			
			//解析保存来源
			saveVisitorSource(GlobalParams.loginUser.siteKey, GlobalParams.loginUser.siteId, usercode);
			
			//保存快捷回复内容
			String fastReplyPageUrl = AccountStore.getString(GlobalParams.application, "systemurl", "fastreply");
			// The fast-reply and chat-summary templates come from the systemurl store. Each is
			// filled with the site key, site id and token, then fetched and written as a
			// token-named .xml file in its own external folder.
			fastReplyPageUrl = MyUtil.replaceUrlPlaceholders(fastReplyPageUrl, GlobalParams.loginUser.siteKey,GlobalParams.loginUser.siteId, usercode);
			String fastReplyPageContent = HttpUtil.performGetRequestToString(fastReplyPageUrl);
			FileUtil.writeFile(GlobalParams.externalDir + "fastreply/", GlobalParams.loginUser.userToken + ".xml", fastReplyPageContent);
			
			//保存会话类型内容
			String chatSummaryPageUrl = AccountStore.getString(GlobalParams.application, "systemurl", "chatsummary");
			chatSummaryPageUrl = MyUtil.replaceUrlPlaceholders(chatSummaryPageUrl, GlobalParams.loginUser.siteKey,GlobalParams.loginUser.siteId, usercode);
			String chatSummaryPageContent = HttpUtil.performGetRequestToString(chatSummaryPageUrl);
			FileUtil.writeFile(GlobalParams.externalDir + "consulttype/", GlobalParams.loginUser.userToken + ".xml", chatSummaryPageContent);
		} catch (Exception e) {
			// saveVisitorSource catches its own errors, but a failure in the fast-reply steps
			// skips the chat-summary download.
			e.printStackTrace();
		}
	}

	@Override
	public void notifyMyInfoChanged(String vid, CustomerUser userInfoObj) {
		Logger.debug("T2DMessageHandler # notifyMyInfoChanged # userId: " + vid + "; userInfo: " + userInfoObj);
		
		try {
			//将自己的客服信息持久化   
			if( GlobalParams.loginUser.siteKey.equals(vid) 
					&& (userInfoObj != null)
					){
				String userInfoStr = userInfoObj.toInfoString();
				Logger.debug("T2DMessageHandler # notifyMyInfoChanged # userInfoStr: " + userInfoStr);
				
				PrefsStore userInfoPrefs = new PrefsStore(XNApplication.instance, GlobalParams.storeName);
				userInfoPrefs.putString("currentuserinfo", userInfoStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyGuestInfoChanged(String vid, ChatConfig chatConfigObj) {
		Logger.debug("T2DMessageHandler # notifyGuestInfoChanged # userID: " + vid + "; userInfo: " + chatConfigObj);
		
		try {
			// Forwarded as message 104, with the guest id in the bundle and the ChatConfig as obj.
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("userid", vid);
			msg.setData(bundle);
			msg.obj = chatConfigObj;
			msg.what = 104;
			ConsultationActivity.consultManager.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyTransferSession(String targetId, String sessionId, TransferData chatListenerObj) {
		Logger.debug("T2DMessageHandler # notifyTransferSession # destId: " + targetId + "; chatSessionId: " + sessionId + ";transferData: " + chatListenerObj);
		
		try {														
			// The transfer is first shown through the chat controller, then forwarded as message
			// 105 with the target and session ids.
			ChatControllerProvider.getInstance().showMessage(100, targetId, chatListenerObj, -1, -1, -1);
			
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("destid", targetId);
			bundle.putString("chatsessionid", sessionId);
			msg.setData(bundle);
			msg.what = 105;
			msg.obj = chatListenerObj;
			ConsultationActivity.consultManager.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyUserChat(String chatterId, String chatterNick, String sessionId, String msgStr) {
		Logger.debug("T2DConnectionHandler # notifyUserChat # destId: " + chatterId + "; destInfo: " + chatterNick + "; chatSessionId: " + sessionId+ "; msg: " + msgStr);
		
		try {
			// Only the msg field of the XML body is kept; it feeds both the system notification
			// and the bundle of message 103. A parse failure stops both.
			msgStr = (String) XmlUtil.parseMessageXml(msgStr).get("msg");
			MyService.notifyNewMessage(XNApplication.instance, chatterNick, msgStr);
			
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("destid", chatterId);
			bundle.putString("destinfo", chatterNick);
			bundle.putString("chatsessionid", sessionId);
			bundle.putString("msg", msgStr);
			msg.setData(bundle);
			msg.what = 103;
			ConsultationActivity.consultManager.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyLoginResult(boolean success, CustomerUser userInfo, String failedReasonID) {
		Logger.debug("T2DMessageHandler # notifyLoginResult # success: " + success + "; userInfo: " + userInfo + "; failedReasonID: " + failedReasonID);
		
		try {
			// On success, if the login screen is in front, its dialogs are closed and the tab host
			// opens. Then the site id, login user, user info, login user as JSON and detail info
			// are saved.
			if(success){
				Activity currentActivity = XNApplication.instance.getCurrentActivity();
				String currentClassName = "";
				if(currentActivity != null){
					currentClassName = currentActivity.getComponentName().getClassName();
				}
				if(AppUtil.loginActivityClassName.equals(currentClassName)){
					AppUtil.dismissLoadingDialog();
					NormalDialog.dismissIfShowing();
					
					Intent intent = new Intent(LoginActivity.instance , TabHostActivity.class);
					LoginActivity.instance.startActivity(intent);
				}
				
				// A null userInfo throws here and is caught, so none of the saves below happen.
				MyUtil.loginUserIcon = userInfo.getUserIcon();
				AccountStore.saveSiteId(XNApplication.instance, GlobalParams.storeName, GlobalParams.loginUser.siteId);
				
				AccountStore.saveLoginUser(XNApplication.instance, GlobalParams.storeName, GlobalParams.loginUser);
				
				PrefsStore userInfoPrefs = new PrefsStore(XNApplication.instance, GlobalParams.storeName);
				userInfoPrefs.putString("currentuserinfo", userInfo.toInfoString());
				
				userInfoPrefs.putString("currentloginuser", AccountStore.toJson(GlobalParams.loginUser));
				
				//保存登录用户详细信息
				DetailInfo detailInfo = userInfo.getDetail().getInfo();
				AccountStore.saveDetailInfo(XNApplication.instance, GlobalParams.systemUrlStoreName, detailInfo);
			}
			
			// A failure without a reason id is only logged.
			if(!success && failedReasonID != null){
				notifyLoginFailure(failedReasonID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyConnectResult(boolean success, String failedReasonID) {
		Logger.debug("T2DMessageHandler # onConnectResult # success: " + success + "; failedReasonID: " + failedReasonID);
		
		// Connection failures use the login-failure routing; success needs no action here.
		if(!success && failedReasonID != null){
			notifyLoginFailure(failedReasonID);
		}
	}
	
}
