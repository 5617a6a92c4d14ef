/*
 * Represents a picture chat message (msgType 2), optionally flagged as an emotion, and converts it
 * to and from JSON. fromJson restores a message from header arguments plus a stored JSON text, and
 * toJson writes that stored form. createFromParams builds a message from a server parameter map
 * and an optional profile JSON. It also picks local paths for the full picture, its thumbnail and
 * the sender's icon, using directories from the client's flash server map.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

import org.json.JSONObject;

public class PictureMessage extends BaseMessage {

	public String pictureName = null;
	
	public String pictureType = null;
	
	/**
	 * Remote thumbnail URL; when built from server data it ends with the &sw=300&sh=300 size
	 * suffix.
	 */
	public String pictureThumb = null;
	
	/**
	 * This and pictureLocal are set by createFromParams as a directory plus a time-stamped file
	 * name.
	 */
	public String pictureThumbLocal = null;
	
	public String pictureSource = null;
	
	public String pictureLocal = null;
	
	/**
	 * Set from the emotion parameter, where a blank or non-numeric value gives 0, or from the
	 * stored isemotion key.
	 */
	public int emotionFlag = 0;
	
	public String fileSize = null;
	
	public PictureMessage() {
		this.msgType = 2;
		this.pictureName = null;
		this.pictureType = null;
		this.pictureThumb = null;
		this.pictureThumbLocal = null;
		this.pictureSource = null;
		this.pictureLocal = null;
		this.emotionFlag = 0;
		this.fileSize = null;
	}
	
	/**
	 * Header fields come from the arguments and the rest from optional keys in the paramsMap JSON.
	 * Malformed JSON is only logged, keeping the fields read so far and defaults for the others.
	 */
	public static PictureMessage fromJson(String msgid,String peerid,String settingid,
				 String sessionId, String paramsMap, long timestamp) {
		
		try {
			PictureMessage message = new PictureMessage();
			message.msgId = msgid;
			message.msgType = 2;
			message.userId = peerid;
			message.settingId = settingid;
			message.sessionId = sessionId;
			message.timestamp = timestamp;
			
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
				if (paramsJson.has("picturename"))
					message.pictureName = paramsJson.getString("picturename");
				if (paramsJson.has("picturetype"))
					message.pictureType = paramsJson.getString("picturetype");
				if (paramsJson.has("picturelocal"))
					message.pictureLocal = paramsJson.getString("picturelocal");
				if (paramsJson.has("uiconlocal"))
					message.userIconLocal = paramsJson.getString("uiconlocal");
				if (paramsJson.has("picturethumblocal"))
					message.pictureThumbLocal = paramsJson.getString("picturethumblocal");
				if (paramsJson.has("picturethumb"))
					message.pictureThumb = paramsJson.getString("picturethumb");
				if (paramsJson.has("picturesource"))
					message.pictureSource = paramsJson.getString("picturesource");
				if (paramsJson.has("filesize"))
					message.fileSize = paramsJson.getString("filesize");
				if (paramsJson.has("isemotion"))
					message.emotionFlag = paramsJson.getInt("isemotion");
				if (paramsJson.has("uname"))
					message.userName = paramsJson.getString("uname");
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
	 * Needs a non-empty map whose type is the text 2, else returns null, and msgType is then set
	 * from that type. A missing url or sourceurl throws, and the method returns null.
	 */
	public static PictureMessage createFromParams(String userId, JSONObject botJson,
				 long timestamp, Map<String, String> paramsMap) {
		
		try {
			PictureMessage message = new PictureMessage();
			if (paramsMap == null || paramsMap.size() <= 0) {
				Logger.error("createChatTextMessage Failed! paramsmap invalid");
				return null;
			}
			
			int type = Integer.valueOf((String)paramsMap.get("type"));
			if (type != 2) {
				Logger.error("createChatTextMessage Failed! type invalid");
				return null;
			}
			
			message.userId = userId;
			message.timestamp = timestamp;
			message.msgType = type;
			message.msgId = (String)paramsMap.get("msgid");
			message.settingId = (String)paramsMap.get("settingid");
			message.settingName = (String)paramsMap.get("settingname");
			message.sessionId = (String)paramsMap.get("sessionid");
			if (paramsMap.get("msg") != null && ((String)paramsMap.get("msg")).trim().length() != 0) {
				message.textMsg = (String)paramsMap.get("msg");
			}
			
			String strEmotion = (String)paramsMap.get("emotion");
			if (strEmotion == null || strEmotion.trim().length() == 0) {
				message.emotionFlag = 0;
			} else {
				try {
					message.emotionFlag = Integer.parseInt(strEmotion);
				} catch (Exception e) {
					message.emotionFlag = 0;
				}
			}
			
			// "&amp;" is unescaped before the size suffix, so "u?a=1&amp;b=2" becomes
			// "u?a=1&b=2&sw=300&sh=300".
			message.pictureThumb = (((String)paramsMap.get("url"))).replace("&amp;", "&") + "&sw=300&sh=300";
			message.pictureSource = ((String)paramsMap.get("sourceurl")).replace("&amp;", "&");
			message.pictureName = (String)paramsMap.get("oldfile");
			// Example: oldfile dir/a.jpg at millis 1000 gives picName 1000_kf_a.jpg. pictureLocal
			// is then the picture directory plus 1000_kf_a.jpg, and pictureThumbLocal is the thumb
			// directory plus thumb_1000_kf_a.jpg.
			String picName = System.currentTimeMillis() + "_kf_" + baseName(message.pictureName);
			String picDir = (String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir");
			message.pictureLocal = picDir + picName;
			String picThunbDir = (String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_thumb_dir");
			message.pictureThumbLocal = picThunbDir + "thumb_" + picName;
			message.pictureType = (String)paramsMap.get("extension");
			message.fileSize = (String)paramsMap.get("size");
			
			if (botJson != null) {
				if (botJson.has("externalname"))
					message.userName = botJson.getString("externalname");
				// externalname wins, then nickname, then username, each later key used only while
				// the name is still null or blank.
				if ((message.userName == null || message.userName.trim().length() == 0)
						&& botJson.has("nickname"))
					message.userName = botJson.getString("nickname");
				if ((message.userName == null || message.userName.trim().length() == 0)
						&& botJson.has("username"))
					message.userName = botJson.getString("username");
				if (botJson.has("signature"))
					message.userSignature = botJson.getString("signature");
				if (botJson.has("usericon"))
					message.userIcon = botJson.getString("usericon");
			}
			
			// The icon's local name is the part after its last '/', or the current millis plus
			// _kf_icon when there is no icon. This clock read is separate from the one in picName,
			// so the two prefixes can differ.
			String tempUserIconLocal = null;
			if (message.userIcon == null || message.userIcon.trim().length() == 0) {
				tempUserIconLocal = System.currentTimeMillis() + "_kf_icon";
			} else {
				tempUserIconLocal = message.userIcon
						.substring(message.userIcon.lastIndexOf("/") + 1);
			}
			
			picDir = (String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir");
			message.userIconLocal = picDir + tempUserIconLocal;
				
			return message;
		} catch (Exception e) {
			Logger.error("Exception " + e.toString());
			Logger.error("createFromNET Failed! Exception");
			return null;
		}
	}
	
	/**
	 * Strips any leading path by cutting after whichever of '/' or '\' comes last, so a\b/c.jpg
	 * gives c.jpg, a name with neither stays whole, and null gives null.
	 */
	private static String baseName(String name) {
		if (name == null)
			return null;
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}
	
	/**
	 * Keys match fromJson. Null fields are left out by org.json, while sendstatus, msgtype
	 * and isemotion are always written.
	 */
	public String toJson() {
		String tempJson = null;
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("msgid", msgId);
			jsonObject.put("sendstatus", sendStatus);
			// msgid, msgtype, uid, sessionid and settingid are written, yet fromJson takes these
			// from its arguments.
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
			jsonObject.put("picturename", pictureName);
			jsonObject.put("picturetype", pictureType);
			jsonObject.put("picturethumb", pictureThumb);
			jsonObject.put("picturethumblocal", pictureThumbLocal);
			jsonObject.put("picturesource", pictureSource);
			jsonObject.put("picturelocal", pictureLocal);
			// isemotion is written as a number, matching the getInt read in fromJson.
			jsonObject.put("isemotion", emotionFlag);
			jsonObject.put("filesize", fileSize);
						
			tempJson = jsonObject.toString();
		} catch (Exception e) {
			Logger.error("Exception " + e.toString());
		}
		
		return tempJson;
	}
}
