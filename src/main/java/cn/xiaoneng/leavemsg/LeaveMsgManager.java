/*
 * Loads the operator's leave messages and sends handling replies. Loading needs the manage server.
 * While GlobalParams.manageServer is unknown, getLeaveMsgInfoUrl first requests the flash server
 * info; LeaveMsgServerUrlHandler then sets the server and sends the list request. Otherwise the
 * list URL is requested directly, and LeaveMsgListHandler fills the shared lists and notifies the
 * callbacks. Replies go to a domain derived from a stored URL, and LeaveMsgReplyHandler reloads
 * the list afterwards. All state is static and shared with the package's handlers.
 */
package cn.xiaoneng.leavemsg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.xiaoneng.activity.LeaveMsgOverActivity;
import cn.xiaoneng.activity.LeaveMsgWaitActivity;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.consult.LeaveMessage;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LeaveMsgManager {
    /**
     * Holds every message. The two lists below split the same objects by isread: "0" means unread,
     * and any other value means handled.
     */
    static List allMessages = new ArrayList();
    static List unreadMessages = new ArrayList();
    static List handledMessages = new ArrayList();

    /**
     * These callbacks receive list types 1, 2 and 3 respectively from LeaveMsgListHandler.
     */
    static LeaveMsgCallback allMessagesCallback;
    static LeaveMsgCallback unreadMessagesCallback;
    static LeaveMsgCallback handledMessagesCallback;


    /**
     * Package-visible so that LeaveMsgServerUrlHandler can send its follow-up list request to the
     * same handler.
     */
    static Handler messageListHandler = new LeaveMsgListHandler();
    private static Handler serverUrlHandler = new LeaveMsgServerUrlHandler();

    /**
     * While the manage server is unknown, this only starts the server lookup; the list then
     * arrives through that lookup's handler.
     */
    public static void loadLeaveMessages(Context c){
        String leaveMsgInfoURL = getLeaveMsgInfoUrl();
        if (leaveMsgInfoURL != null) {
            Logger.debug("留言信息", "leaveMsgInfoURL=" + leaveMsgInfoURL);
            HttpClient.getInstance().sendRequest(new HttpHandlerWrapper(messageListHandler), leaveMsgInfoURL, messageListHandler);
        }
    }

    /**
     * A null argument keeps the callback already registered, so one list's callback can be
     * replaced without touching the others. A callback cannot be cleared this way.
     */
    public static void setCallbacks(LeaveMsgCallback allMessagesCallback, LeaveMsgCallback unreadMessagesCallback, LeaveMsgCallback handledMessagesCallback){
        if(allMessagesCallback != null){
            LeaveMsgManager.allMessagesCallback = allMessagesCallback;
        }
        if(unreadMessagesCallback != null){
            LeaveMsgManager.unreadMessagesCallback = unreadMessagesCallback;
        }
        if(handledMessagesCallback != null){
            LeaveMsgManager.handledMessagesCallback = handledMessagesCallback;
        }
    }

    /**
     * Returns null while the manage server is unknown, after starting the lookup when the network
     * type is non-zero; with network type 0 nothing is requested. With a known server, the URL
     * asks api.php for page 1 of up to 100 messages of type 2. It is stamped with the current time
     * and the login user's siteId, siteKey and token.
     */
    static String getLeaveMsgInfoUrl(){
        String leaveMsgInfoURL = null;
        Log.i("managerservertest", "UpdateLeaveMsgInfo # getLeaveMsgInfoURL # manager server: " + GlobalParams.manageServer);

        if (GlobalParams.manageServer == null) {
            if (ClientManager.getInstance().getNetworkType() != 0) {
                String url_For_ServerInfo = ClientManager.getInstance().getFlashServerUrl(GlobalParams.loginUser.siteId);
                HttpClient.getInstance().sendRequest(new HttpHandlerWrapper(serverUrlHandler), url_For_ServerInfo, serverUrlHandler);
            }
        } else {
            leaveMsgInfoURL = GlobalParams.manageServer +
                    "api.php?" +
                    "m=API&a=getLeaveMessage" +
                    "&timeStamp=" + System.currentTimeMillis() +
                    "&siteid=" + GlobalParams.loginUser.siteId +
                    "&userid=" + GlobalParams.loginUser.siteKey +
                    "&token=" + GlobalParams.loginUser.userToken +
                    "&type=" + 2 +
                    "&page=" + 1 +
                    "&count=" + 100;
        }
        return leaveMsgInfoURL;
    }

    public static void sendLeaveMessageReply(Context context, LeaveMessage messageInfo, int type) {
        // A new handler is made for each call, carrying the context that its toast and reload use.
        LeaveMsgReplyHandler handler = new LeaveMsgReplyHandler(context);
        String url = buildReplyUrl(messageInfo,type);
        Logger.debug("上传处理", "leaveMsgInfoURL=" + url);
        HttpClient.getInstance().sendRequestWithParams(new HttpHandlerWrapper(handler), url, handler, null);
    }

    /**
     * Type 0 adds the note text and phone number. Type 1 adds the message's email address, the
     * content and a fixed subject. Type 2 adds the other-handling text plus the site id. Any other
     * type leaves only the base path and action. If URL encoding throws, the URL built so far is
     * returned, which is the base without parameters.
     */
    private static String buildReplyUrl(LeaveMessage messageInfo, int type) {
        String url = null;
        try {
            String domainName = getDomainName();
            Logger.debugMsg("UpdateLeaveMsgInfo # getSendLeaveMsgHandleResultURL # domainName: " + domainName);

            url = domainName + "?c=message&m=message_save";

            // 0: 备注处理, 1: 邮件回复, 2: 其他处理
            switch (type) {
                case 0:
                    String notecontent = URLEncoder.encode(messageInfo.getHandleContent(), "UTF-8");
                    url += "&lyidbs=" + messageInfo.getMsgId() + "&notecontent=" + notecontent + "&phonenumber=" + messageInfo.getPhone() + "&sub_type=note" +
                            "&userid=" + GlobalParams.loginUser.siteKey + "&token=" + GlobalParams.loginUser.userToken;
                    break;

                case 1:
                    String emailString = URLEncoder.encode(messageInfo.getEmail(), "UTF-8");
                    String content = URLEncoder.encode(messageInfo.getHandleContent(), "UTF-8");
                    String title = URLEncoder.encode("邮件主题", "UTF-8");
                    url += "&emailTo=" + emailString + "&email_content=" + content + "&email_title=" + title + "&lyidbs=" + messageInfo.getMsgId() +
                            "&sub_type=email" +
                            "&userid=" +  GlobalParams.loginUser.siteKey + "&token=" + GlobalParams.loginUser.userToken;
                    break;

                case 2:
                    String restscontent = URLEncoder.encode(messageInfo.getHandleContent(), "UTF-8");
                    url += "&lyidbs=" + messageInfo.getMsgId() + "&restscontent=" + restscontent + "&sub_type=rests" +
                            "&userid=" + GlobalParams.loginUser.siteKey + "&token=" + GlobalParams.loginUser.userToken +
                            "&siteid=" + GlobalParams.loginUser.siteId + "&token=" + GlobalParams.loginUser.userToken;
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

	/**
	 * Takes the stored "untreatedleavemsgnum" URL and keeps the part before the first '?', so
	 * "x/index.php?a=b" yields "x/index.php". Falls back to a built-in address when the value is
	 * missing or blank, or when reading it fails.
	 */
	public static String  getDomainName(){
		String result;
        try {
            String untreatedLeaveMsgNumUrl = AccountStore.getValue(GlobalParams.application.getApplicationContext(), GlobalParams.systemUrlStoreName, "untreatedleavemsgnum");
            Logger.debugMsg("UpdateLeaveMsgInfo # getDomainNameOfLeaveMsg # untreatedLeaveMsgNumUrl: " + untreatedLeaveMsgNumUrl);

            if (untreatedLeaveMsgNumUrl != null && untreatedLeaveMsgNumUrl.trim().length() > 0) {
                String[] urlAttrs = untreatedLeaveMsgNumUrl.split("\\?", 2);

                if (urlAttrs==null || urlAttrs.length<1) {
                    result = "http://brecordrb.chat-host.example/index.php";
                } else {
                    result = urlAttrs[0];
                    Logger.debugMsg("UpdateLeaveMsgInfo # getDomainNameOfLeaveMsg # domainName: " + result);
                }
            } else {
                result = "http://brecordrb.chat-host.example/index.php";
            }

        } catch (Exception e) {
            result = "http://brecordrb.chat-host.example/index.php";
        }
        return result;
    }

    //打开留言记录
    public static void openLeaveMessageDetail(Context context, LeaveMessage messageInfo) {
        if(messageInfo != null) {
            // An unread message ("0") opens LeaveMsgWaitActivity, and any other message opens
            // LeaveMsgOverActivity. Both get the message as the extra "leavemsginfo".
            if (messageInfo.getIsRead().equals("0")) {
                Intent newIntent = new Intent(context, LeaveMsgWaitActivity.class);
                newIntent.putExtra("leavemsginfo", messageInfo);
                context.startActivity(newIntent);
            } else {
                Intent newIntent = new Intent(context, LeaveMsgOverActivity.class);
                newIntent.putExtra("leavemsginfo", messageInfo);
                context.startActivity(newIntent);
            }
        }
    }
}
