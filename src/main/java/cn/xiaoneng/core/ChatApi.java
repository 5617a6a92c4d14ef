/*
 * Declares the chat SDK contract: callers register a listener and an error handler, initialise
 * with a site id and app key, and report user and visitor details. They then send messages, chat
 * events and configuration, build chat URLs, and adjust session and item state, with release at
 * the end. Most operations return an int status whose meaning is left to the implementation.
 */
package cn.xiaoneng.core;

import android.content.Context;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.api.ChatDataApi;
import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.ConfigEvent;
import cn.xiaoneng.api.ItemData;
import cn.xiaoneng.api.UserInfo;
import cn.xiaoneng.api.VisitorInfo;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.util2.TransferData;

import java.util.Map;

public abstract interface ChatApi {
    
    /**
     * 设置回调
     * @param cr
     */
	public abstract void setChatListener(TransferData cr);
		
	public abstract void setErrorHandler(ChatDataApi eh);
		
	public abstract Map loadServerMap(Context context);
	
	/**
	 * ClientManager.initParams takes the same two ints, branching on platformType 0 or 1 and on
	 * serverType 0, 1 or 2.
	 */
	public abstract int initSdk(Context context, 
			String siteId, 
			String appKey,
			int platformType,
			int serverType);
	
	/**
	 * 客户登录
	 */
	public abstract int sendUserInfo(String uuid, UserInfo usrInfo);
	
	/**
	 * 发送访客信息
	 */
	public abstract int sendVisitorInfo(String uuid, VisitorInfo visitorInfo);

	public abstract  int sendMessage(String uid,String receiver,int messageType);
	
	public abstract  int sendChatEvent(String uid ,ChatEvent actionEvent);
	
	public abstract  int sendConfig(String uid ,ConfigEvent configEvent);	
	
	public abstract  String createChatUrl(String siteId ,String settingId,String type,String title,ChatConfig cc);
	
	public abstract  int saveChatSetting(String uid ,BaseMessage baseMessage);
	
	public abstract  void setSessionState(String groupId ,String type,boolean isEnd , boolean mute);
	
	public abstract  void updateItem(String itemId ,ItemData itemData);
	
	public abstract  void updateStatus(String status ,int confType);
	
	public abstract  void removeChat(String groupId);
	
	public abstract  void setFlag(String groupId, boolean flag);
	/**
	 * 释放资源
	 */
	public abstract  void release();

}
