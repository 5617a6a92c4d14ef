/*
 * Turns the JSON text of the leave-message list into LeaveMessage objects and appends them to
 * lists that the caller supplies. Every message goes to messages, and each one also goes to either
 * unreadMessages or handledMessages. A null list is skipped. The caller gets messages back, or
 * null when the server reports failure or the text is not valid JSON.
 */
package cn.xiaoneng.leavemsg;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.consult.LeaveMessage;

public class LeaveMsgParser {

    public static List parseLeaveMessages(String msg, List messages, List unreadMessages, List handledMessages){

        try {
            // Entities are decoded with &amp; last, so "&amp;lt;" becomes "&lt;" and is not
            // decoded a second time into "<".
            msg = msg.replaceAll("&lt;", "<");
            msg = msg.replaceAll("&gt;", ">");
            msg = msg.replaceAll("&amp;","&");
            JSONObject json = new JSONObject(msg);

            // Only result 1 counts as success; a missing result is treated as 0.
            int result = json.optInt("result", 0);
            if(result == 1){
                JSONArray leaveMessagesList = json.optJSONArray("return");
                for(int i = 0; i < leaveMessagesList.length(); i++) {
                    JSONObject leaveMessageInfo = leaveMessagesList.optJSONObject(i);
                    String msgId = leaveMessageInfo.optString("msgid", "");           //消息id
                    String phoneNum = leaveMessageInfo.optString("phone", "");        //电话号码
                    String messageContent = leaveMessageInfo.optString("message", ""); //留言内容
                    String userName = leaveMessageInfo.optString("username", "");  //接入用户名字
                    String time = leaveMessageInfo.optString("time", "");  // 时间
                    String email = leaveMessageInfo.optString("email", "");  // 邮箱
                    String isRead = leaveMessageInfo.optString("isread", "");  // 是否已经处理
                    String deal = leaveMessageInfo.optString("deal", "");  // 处理类型
                    String country= leaveMessageInfo.optString("country", "");  // 国家
                    String province= leaveMessageInfo.optString("province", "");  // 省份
                    String city= leaveMessageInfo.optString("city", "");  // 城市
                    String pageurl= leaveMessageInfo.optString("pageurl", "");  // 页面地址
                    String kfid= leaveMessageInfo.optString("kfid", "");  // 接待人
                    String userid= leaveMessageInfo.optString("userid", "");  // 客户ID
                    String handleTime= leaveMessageInfo.optString("handletime", "");  // 处理时间

                    LeaveMessage leaveMessage = new LeaveMessage(msgId, phoneNum, messageContent, userName, email, isRead, deal, country, province, city, pageurl, kfid, userid, handleTime);
                    leaveMessage.setTime(time);
                    if(messages != null) {
                        messages.add(leaveMessage);
                    }
                    // isread "0" means unread; any other value, including an empty or missing one,
                    // files the message as handled.
                    if("0".equals(isRead)){
                        if(unreadMessages != null){
                            unreadMessages.add(leaveMessage);
                        }
                    }else {
                        if(handledMessages != null){
                            handledMessages.add(leaveMessage);
                        }
                    }
                }
            }else{
                // Only the returned reference becomes null; the caller's list objects keep
                // whatever was already added to them.
                messages = null;
            }
        } catch (JSONException e) {
            messages = null;
            e.printStackTrace();
        }
        return messages;
    }
}
