/*
 * Holds the fields shared by the chat message classes, such as file and picture messages, which
 * fill them from stored JSON or server parameters.
 */
package cn.xiaoneng.message;

import org.json.JSONObject;

public abstract class BaseMessage {

	public int msgType = 0;
	public int extraType = 0;
	public String msgId = null;
	public long timestamp = 0;
	public String userId = null;
	public String userName = null;
	public String userIcon = null;
	public String userIconLocal = null;
	public String userSignature = null;
	public String textMsg = null;
	public String sessionId = null;
	public String settingId = null;
	public String settingName = null;
	public String settingIcon = null;
	public int sendStatus = 0;
	public int retryCount2 = 0;
	public long sessionState = 0;
	
	public boolean isSending = false;
	public boolean isFailed = false;
	public boolean isRead = false;
	public boolean isPinned = false;

	/**
	 * Reads the integer msgtype from a JSON text. Null, blank or unparsable text, or a missing or
	 * non-numeric key, gives 0.
	 */
	public static int getMsgType(String json) {
		try {
			if (json != null && json.trim().length() != 0) {
				JSONObject msgJson = new JSONObject(json);
				return msgJson.getInt("msgtype");
			}
		} catch (Exception e) {

		}

		return 0;
	}

}
