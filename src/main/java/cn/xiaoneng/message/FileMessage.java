/*
 * Represents a file chat message (msgType 4) and converts it to and from JSON. fromJson rebuilds a
 * message from header arguments plus a stored JSON text. createFromParams builds one from a server
 * parameter map and an optional profile JSON. toJson writes the stored form. Both builders return
 * null on failure, and createFromParams also derives a local path for the sender's icon from the
 * client's picture directory.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

import org.json.JSONObject;

public class FileMessage extends BaseMessage {

    public String fileName = null;
    public String fileType = null;
    public String fileUrl = null;
    public String fileLocal = null;
    public String fileSize = null;

    /**
     * The constructor fixes msgType at 4, and neither builder changes it to anything else.
     */
    public FileMessage() {
	this.msgType = 4;
	this.fileName = null;
	this.fileType = null;
	this.fileUrl = null;
	this.fileLocal = null;
	this.fileSize = null;

    }

    /**
     * Identity and time come from the arguments, the rest from the paramsMap JSON text. Every key
     * there is optional, and an absent key leaves its field at the default.
     */
    public static FileMessage fromJson(String msgid, String peerid, String settingid, String sessionId,
	    String paramsMap, long timestamp) {
	try {
	    FileMessage message = new FileMessage();
	    message.msgId = msgid;
	    message.msgType = 4;
	    message.userId = peerid;
	    message.settingId = settingid;
	    message.sessionId = sessionId;
	    message.timestamp = timestamp;

	    // Broken JSON is only logged, so the caller still gets a message with the argument fields
	    // and any fields read before the failure.
	    try {
		JSONObject paramsJson = new JSONObject(paramsMap);
		if (paramsJson.has("sendstatus"))
		    message.sendStatus = paramsJson.getInt("sendstatus");
		if (paramsJson.has("settingname"))
		    message.settingName = paramsJson.getString("settingname");
		if (paramsJson.has("settingicon"))
		    message.settingIcon = paramsJson.getString("settingicon");
		if (paramsJson.has("textmsg"))
		    message.textMsg = paramsJson.getString("textmsg");
		if (paramsJson.has("filename"))
		    message.fileName = paramsJson.getString("filename");
		if (paramsJson.has("filetype"))
		    message.fileType = paramsJson.getString("filetype");
		if (paramsJson.has("filelocal"))
		    message.fileLocal = paramsJson.getString("filelocal");
		if (paramsJson.has("fileurl"))
		    message.fileUrl = paramsJson.getString("fileurl");
		if (paramsJson.has("filesize"))
		    message.fileSize = paramsJson.getString("filesize");
		if (paramsJson.has("uname"))
		    message.userName = paramsJson.getString("uname");
		if (paramsJson.has("uiconlocal"))
		    message.userIconLocal = paramsJson.getString("uiconlocal");
		if (paramsJson.has("uicon"))
		    message.userIcon = paramsJson.getString("uicon");
		if (paramsJson.has("usignature"))
		    message.userSignature = paramsJson.getString("usignature");

	    } catch (Exception e) {
		Logger.error("Exception " + e.toString());
	    }

	    return message;
	} catch (Exception e) {
	    Logger.error("Exception " + e.toString());
	    return null;
	}
    }

    /**
     * Needs a non-empty map whose type entry is the text 1. A missing or non-numeric type throws
     * and ends in null. msgType stays 4 from the constructor rather than taking the type value.
     */
    public static FileMessage createFromParams(String userId, JSONObject botJson, long timestamp,
	    Map<String, String> paramsMap) {

	try {
	    FileMessage message = new FileMessage();
	    if (paramsMap == null || paramsMap.size() <= 0) {
		Logger.error("createChatTextMessage Failed! paramsmap invalid");
		return null;
	    }

	    int type = Integer.valueOf((String) paramsMap.get("type"));
	    if (type != 1) {
		Logger.error("createChatTextMessage Failed! type invalid");
		return null;
	    }

	    message.userId = userId;
	    message.timestamp = timestamp;
	    message.msgId = (String) paramsMap.get("msgid");
	    message.settingId = (String) paramsMap.get("settingid");
	    message.settingName = (String) paramsMap.get("settingname");
	    message.sessionId = (String) paramsMap.get("sessionid");
	    if (paramsMap.get("msg") != null && ((String) paramsMap.get("msg")).trim().length() != 0) {
		message.textMsg = (String) paramsMap.get("msg");
	    }
	    message.fileName = (String) paramsMap.get("oldfile");
	    message.fileType = (String) paramsMap.get("extension");
	    message.fileSize = (String) paramsMap.get("size");

	    // The display name takes externalname, then nickname, then username, each later key used
	    // only while the name is still null or blank.
	    if (botJson != null) {
		if (botJson.has("externalname"))
		    message.userName = botJson.getString("externalname");
		if ((message.userName == null || message.userName.trim().length() == 0) && botJson.has("nickname"))
		    message.userName = botJson.getString("nickname");
		if ((message.userName == null || message.userName.trim().length() == 0) && botJson.has("username"))
		    message.userName = botJson.getString("username");
		if (botJson.has("signature"))
		    message.userSignature = botJson.getString("signature");
		if (botJson.has("usericon"))
		    message.userIcon = botJson.getString("usericon");
	    }

	    // The local icon name is the text after the last '/' of the icon URL, so a/b.png gives
	    // b.png. With no icon it is the current millis followed by _kf_icon.
	    String tempUserIconLocal = null;
	    if (message.userIcon == null || message.userIcon.trim().length() == 0) {
		tempUserIconLocal = System.currentTimeMillis() + "_kf_icon";
	    } else {
		tempUserIconLocal = message.userIcon.substring(message.userIcon.lastIndexOf("/") + 1);
	    }

	    // The picture directory is joined to the name with no separator added.
	    String picDir = (String) ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir");
	    message.userIconLocal = picDir + tempUserIconLocal;

	    return message;
	} catch (Exception e) {
	    Logger.error("Exception " + e.toString());
	    Logger.error("createChatTextMessage Failed! Exception");
	    return null;
	}
    }

    /**
     * Serializes for storage with the same keys fromJson reads. org.json drops keys whose
     * value is null, so those fields fall back to defaults when read back. Returns null if
     * building fails.
     */
    public String toJson() {
	String tempJson = null;

	try {
	    JSONObject jsonObject = new JSONObject();
	    jsonObject.put("msgid", msgId);
	    jsonObject.put("sendstatus", sendStatus);
	    // msgid, msgtype, uid, sessionid and settingid are written, but fromJson takes those
	    // values from its arguments instead of this JSON.
	    jsonObject.put("msgtype", msgType);
	    jsonObject.put("uid", userId);
	    jsonObject.put("uname", userName);
	    jsonObject.put("uicon", userIcon);
	    jsonObject.put("uiconlocal", userIconLocal);
	    jsonObject.put("usignature", userSignature);
	    jsonObject.put("textmsg", textMsg);
	    jsonObject.put("sessionid", sessionId);
	    jsonObject.put("settingid", settingId);
	    jsonObject.put("settingname", settingName);
	    jsonObject.put("settingicon", settingIcon);
	    jsonObject.put("filename", fileName);
	    jsonObject.put("filetype", fileType);
	    jsonObject.put("fileurl", fileUrl);
	    jsonObject.put("filelocal", fileLocal);
	    jsonObject.put("filesize", fileSize);

	    tempJson = jsonObject.toString();
	} catch (Exception e) {
	    Logger.error("Exception " + e.toString());
	}

	return tempJson;
    }

}
