package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visitors' left messages of every site, as the leave-message list (S4) gives them, and their
 * handling (S5 message_save). Both need the userid (agent's full id) and a token (user code) its login got.
 * Every change of a site's unhandled count is pushed to its logged-in agents.
 */
class LeaveMessages {
	/** The handling types of message_save (sub_type) and the "deal" text each leaves. */
	private static final String[][] DEALS = { { "note", "备注处理" }, { "email", "邮件回复" }, { "rests", "其他处理" } };

	private final T2DService t2d;
	/** Items as S4 sends them, plus "siteid" and, once handled, "reply" (stand-in only). */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** Site -> the visitors' leave-message form (S13 lwsetting); a site without one gets FORM. */
	private final Map<String, JSONArray> forms = new HashMap<String, JSONArray>();
	private static final String FORM = "[{\"title\":\"留言\",\"show\":1,\"required\":1},{\"title\":\"姓名\",\"show\":1,\"required\":0},"
			+ "{\"title\":\"电话\",\"show\":1,\"required\":0},{\"title\":\"邮箱\",\"show\":1,\"required\":0}]";

	LeaveMessages(T2DService t2d) {
		this.t2d = t2d;
	}

	synchronized String add(String siteId, String userName, String phone, String email, String message) {
		try {
			JSONObject item = new JSONObject();
			item.put("msgid", String.valueOf(messages.size() + 1));
			item.put("siteid", siteId);
			item.put("phone", phone);
			item.put("message", message);
			item.put("username", userName);
			item.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			item.put("email", email);
			item.put("isread", "0");
			item.put("deal", "");
			item.put("country", "");
			item.put("province", "");
			item.put("city", "");
			item.put("pageurl", "");
			item.put("kfid", "");
			item.put("userid", "");
			item.put("handletime", "");
			messages.add(item);
			pushCount(siteId);
			return item.getString("msgid");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets how the site's form asks for the field title (留言, 姓名, 电话, 邮箱): shown, required (1 or 0). */
	synchronized void setFormField(String siteId, String title, int show, int required) {
		try {
			JSONArray form = form(siteId);
			for (int i = 0; i < form.length(); i++) {
				if (form.getJSONObject(i).getString("title").equals(title)) {
					form.getJSONObject(i).put("show", show).put("required", required);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONArray form(String siteId) throws JSONException {
		if (!forms.containsKey(siteId)) {
			forms.put(siteId, new JSONArray(FORM));
		}
		return forms.get(siteId);
	}

	/** S13 settings: ?c=message&m=leavemsg_setting&siteid&sessionid -> {"status":{..,"data":{isopen 0, lwsetting}}}@sessionid. */
	synchronized String settings(Map<String, String> query) {
		try {
			JSONObject data = new JSONObject().put("isopen", 0).put("leavewords", "客服不在线，请留言").put("lwsetting", form(query.get("siteid")));
			return new JSONObject().put("status", new JSONObject().put("code", "0000001").put("message", "ok").put("data", data)) + "@"
					+ query.get("sessionid");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A visitor's form: ?c=message&m=leave_message&siteid&sessionid&name&phone&email&content&userid&username -> {"result":1}. */
	synchronized String leave(Map<String, String> query) {
		try {
			find(add(query.get("siteid"), query.get("name"), query.get("phone"), query.get("email"), query.get("content"))).put("userid", query.get("userid"));
			return "{\"result\":1}";
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** S4: ?m=API&a=getLeaveMessage&siteid&userid&token&type&page&count -> {"result":1,"return":[...]}. */
	synchronized String list(Map<String, String> query) {
		String siteId = query.get("siteid");
		if (!t2d.hasToken(siteId, query.get("userid"), query.get("token"))) {
			return "{\"result\":0}";
		}
		JSONArray items = new JSONArray();
		for (JSONObject item : messages) {
			if (item.optString("siteid").equals(siteId)) {
				items.put(item);
			}
		}
		return "{\"result\":1,\"return\":" + items + "}";
	}

	/**
	 * S5: ?c=message&m=message_save&lyidbs&sub_type&userid&token and the type's content
	 * (notecontent, email_content or restscontent) -> {"returndata":1}, or 0 for an unknown
	 * message or type, or an agent without a valid token for the message's site.
	 */
	synchronized String save(Map<String, String> query) {
		String type = query.get("sub_type");
		String reply = query.get("email".equals(type) ? "email_content" : type + "content");
		JSONObject item = find(query.get("lyidbs"));
		boolean saved = item != null && t2d.hasToken(item.optString("siteid"), query.get("userid"), query.get("token"))
				&& handle(item, type, query.get("userid"), reply);
		return "{\"returndata\":" + (saved ? 1 : 0) + "}";
	}

	/** Marks the message handled by this type (note, email, rests); false for another type. */
	synchronized boolean handle(JSONObject item, String type, String agent, String reply) {
		try {
			for (String[] deal : DEALS) {
				if (deal[0].equals(type)) {
					item.put("isread", "1");
					item.put("deal", deal[1]);
					item.put("kfid", agent);
					item.put("handletime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					item.put("reply", reply);
					pushCount(item.optString("siteid"));
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized JSONObject find(String msgId) {
		for (JSONObject item : messages) {
			if (item.optString("msgid").equals(msgId)) {
				return item;
			}
		}
		return null;
	}

	/** remoteNotifyMessageChannel [200, '{"num":N}', siteId] to the site's logged-in agents. */
	private void pushCount(String siteId) {
		int num = 0;
		for (JSONObject item : messages) {
			if (item.optString("siteid").equals(siteId) && "0".equals(item.optString("isread"))) {
				num++;
			}
		}
		t2d.notifyMessageChannel(siteId, 200, "{\"num\":" + num + "}");
	}

	synchronized List<String> get(String siteId) {
		List<String> result = new ArrayList<String>();
		for (JSONObject item : messages) {
			if (item.optString("siteid").equals(siteId)) {
				result.add(item.toString());
			}
		}
		return result;
	}
}
