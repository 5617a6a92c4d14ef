/*
 * Parses the leave-message settings reply, shaped as JSON, then '@', then the chat session id, and
 * hands the result to the controller's onLeaveMsgSettings. Only what 10 is processed, and only
 * when status.code equals the expected success code. A nonzero isopen gives the controller the
 * leave words with no form. A zero isopen turns the lwsetting array into a list of form fields.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.api.FormField;
import cn.xiaoneng.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LeaveMsgSettingHandler extends Handler{
	final ChatControllerImpl core;
	LeaveMsgSettingHandler(ChatControllerImpl core)
	{
		super();
		this.core = core;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		Logger.info("留言设置", "msg.obj.toString()="+msg.obj.toString());
		String returnStr = msg.obj.toString();
		if (returnStr == null || returnStr.trim().length() == 0)
			return;

		// 返回内容格式为 json@chatSessionId
		String chatSessionId = returnStr.substring(returnStr.lastIndexOf("@") + 1);
		switch(msg.what) 
		{
		case 10:
			try {			
				// The JSON ends at the last '@' and the session id starts after it, so
				// "{...}@s1" gives "{...}" and "s1".
				returnStr = returnStr.substring(0, returnStr.lastIndexOf("@"));
				JSONObject json = new JSONObject(returnStr);
				JSONObject status = json.optJSONObject("status");
				String code = status.optString("code", null);
				if (code == null || !code.equals("0000001")) 
					return;
				String message = status.optString("message", null);
				JSONObject data = status.optJSONObject("data");

				// A missing isopen counts as 1, so the form-field branch runs only when the server
				// sends 0.
				int noanswer 	= data.optInt("isopen", 1);
				String leavemsg = data.optString("leavewords",null);
				if (noanswer != 0) {
					core.onLeaveMsgSettings(chatSessionId,noanswer,leavemsg, null);
					
				} else {
					JSONArray lwsetting = data.optJSONArray("lwsetting");
					List<FormField> ls = new ArrayList<FormField>();
					// Null entries are skipped. A missing required or show value becomes 0, and a
					// missing title becomes null.
					for (int i = 0; i < lwsetting.length(); i++) {
						JSONObject obj = lwsetting.optJSONObject(i);
						if (obj != null) {
							FormField formField = new FormField();
							formField.name = obj.optString("title",null);
							formField.required = obj.optInt("required", 0);
							formField.visible = obj.optInt("show", 0);
							
							ls.add(formField);							
						}				
					}
					Logger.info("留言设置", "leaveMsgSettingList.size()="+ls.size());
					if (core != null) {
						core.onLeaveMsgSettings(chatSessionId,noanswer, leavemsg, ls);
					}
				}
			} catch (Exception e) {
				Logger.warn("Exception leavemsgsettings:", e.toString());
				return;
			}

		default:
			break;
		}// end of switch
	}
}
