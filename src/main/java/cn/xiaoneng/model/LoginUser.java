/*
 * Rebuilds the signed-in user from a per-uid preference store. loadFromLocal reads the customer
 * record under currentuserinfo and takes its host value as the site key. It decodes that key into
 * a site id, then reads the saved login record stored under that site id, which JsonParser turns
 * into a LoginUser; machine id and version come from their own keys. A missing key, blank value or
 * parse failure along the way yields a fresh LoginUser with default fields, not an exception.
 */
package cn.xiaoneng.model;

import android.content.Context;

import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.parser.JsonParser;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.PrefsStore;

public class LoginUser {
	public String siteKey = null;
	
    public String siteId = null;

	public String crmServer = null;
	
	public String managerServer = null;
	
	public String fileServer = null;
	
	public String pureUserId = null;

	public String password = null;

	public String encryptedPassword = null;
	
	public String userIcon = null;

	public int status = 1;

	public String userToken = null;

	public String version = null;

	public String machineId = null;

	public boolean online = false;

	public int encryptionType = 0;

	public int isRemember = 0;

	public String loginTime = null;
	
	public String t2dServer = null;
	public String tchatServer = null;
	
	/**
	 * Private, so within this class it changes only through setCustomerUser; loadFromLocal does
	 * not store the CustomerUser it parses here.
	 */
	private CustomerUser customerUser = null;
	
	public boolean isTcpConnection(){
		return t2dServer!=null && tchatServer!=null
				&& t2dServer.startsWith("tcp") && tchatServer.startsWith("tcp");
	}

	public static LoginUser loadFromLocal(Context context, String uid){
		LoginUser loginUser = new LoginUser();
		
		PrefsStore store = new PrefsStore(context, uid);
		// If the store cannot be opened, the default object comes back, with siteId and siteKey
		// null and status 1.
		if(!store.open(context, uid)) {
			return loginUser;
		}
		
        // 获取CURRENTUSERINFO--用户信息.
        if(store.contains("currentuserinfo")) {

            // 解析cuser.
            String cuser = store.getString("currentuserinfo");
            // Blank text gives no CustomerUser, and so no siteKey: the default LoginUser is
            // returned.
            CustomerUser customerUser = LoginUser.parseCustomerUser(cuser);

            // 读取HOST--siteKey.
            String siteKey = customerUser == null ? null : customerUser.getHost();
            // 解析siteKey.
            if(null!=siteKey && siteKey.trim().length()>0){
            	String siteId = GlobalParams.getInstance().decodeUserId(siteKey, "<SITE_DECODE_KEY>");
            	
                Logger.log("LoginUser # getLoginUserFromLocal # siteID: " + siteId);
                
                // 使用siteId作为key读取用户信息.
                if(null!=siteId && siteId.trim().length()>0){
                    if(store.contains(siteId)) {
                        
                        String localUserInfo = store.getString(siteId);
                        //解析LoginUser.
                        LoginUser userobj = JsonParser.parseLoginUser(localUserInfo, siteKey);
                        // A record that fails to parse also yields the default object, not a
                        // partly filled one.
                        if(null==userobj){
                            return loginUser;
                        }
                        else{
                            loginUser = userobj;
                            
                            // Set after parsing, so these values override whatever the parser put
                            // in siteId and siteKey.
                            loginUser.siteId = siteId;
                            loginUser.siteKey = siteKey;
                            
                        	// local machineid .配置文件读取
                            if(store.contains("machineid")) {
                                loginUser.machineId = store.getString("machineid");
                            }

                        	// local version config.
                            if(store.contains("version")) {
                            	loginUser.version = store.getString("version");
                            }
                        }
                    }
                }
            }
        }
        return loginUser;
	}
	
	// 功能描述：解析用户身份信息。
	public static CustomerUser parseCustomerUser(String cuser){
		
        Logger.log("LoginUser # getCustomerUserFromLocal # currentCustomerUser: " + cuser);

        CustomerUser customerUser = null;
        
        // Null or whitespace-only text returns null without calling the parser.
        if(null!=cuser && cuser.trim().length()>0){
        	customerUser = JsonParser.parseCustomerUserInfo(cuser);
        }
		
		return customerUser;
	}
	
	public CustomerUser getCustomerUser(){
		return customerUser;
	}
	
	public void setCustomerUser(CustomerUser customerUser){
		this.customerUser = customerUser;
	}
}
