package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server side of the T2D channel. Every payload is {"method","params"}. The app (one MQTT client
 * per app session, client id = session id) publishes to SERVER_TOPIC + sessionId and listens on
 * CLIENT_TOPIC + sessionId; replies go to the topic of the session that asked.
 */
class T2DService extends TopicService {

	/** Same names as cn.xiaoneng.connection.MqttConnection.SERVER_TOPIC / CLIENT_TOPIC. */
	static final String SERVER_TOPIC = "t2d/server/";
	static final String CLIENT_TOPIC = "t2d/client/";
	/** Joins site id and user name into the agent's full id (LoginActivity.saveLoginInfo). */
	static final String SEPARATOR = "_ISME9754_T2D_";

	/** Login-result codes the app maps to texts (util2/ErrorMessages). */
	static final String NO_SUCH_USER = "10002";
	static final String WRONG_PASSWORD = "10003";
	static final String STALE_CONNECTION = "100051";

	/** One app connection: set up by roomConnect, completed by a good remoteUserLogin. */
	private static class Session {
		String siteId;
		String clientId;
		String siteKey;
	}

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Integer> agentStatus = new HashMap<String, Integer>();
	private final List<String> endedAgents = new ArrayList<String>();
	private final List<JSONObject> visitors = new ArrayList<JSONObject>();
	private final Map<String, String> chatSessions = new HashMap<String, String>();
	/** User code sent after each login -> the agent's full id; the HTTP APIs take it as "token". */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int clientCount = 0;
	private int sendKey = 0;

	T2DService(StandInServer owner) {
		super(owner, "standin-t2d", SERVER_TOPIC, CLIENT_TOPIC);
	}

	synchronized void dropSession(String sessionId) {
		sessions.remove(sessionId);
	}

	synchronized void handle(String sessionId, String text) throws JSONException {
		received.add(text);
		JSONObject json = new JSONObject(text);
		String method = json.optString("method");
		JSONArray params = json.optJSONArray("params");
		if (params == null) {
			return;
		}
		if ("roomConnect".equals(method)) {
			roomConnect(sessionId, params);
		} else if ("remoteUserLogin".equals(method)) {
			userLogin(sessionId, params);
		} else if ("remoteKeepAlive".equals(method)) {
			send(sessionId, "remoteKeepAlive", new JSONArray().put(params.optString(0)).put(params.optString(1)));
		} else if ("remoteUserChanged".equals(method)) {
			// [siteKey, clientId, '{"status":N}']
			JSONObject info = new JSONObject(params.getString(2));
			if (info.has("status")) {
				agentStatus.put(params.getString(0), info.getInt("status"));
				agentChanged(params.getString(0));
			}
		} else if ("remoteEndConnection".equals(method)) {
			// [clientId, siteKey]
			Session session = sessions.get(sessionId);
			if (session != null && params.getString(0).equals(session.clientId)) {
				endedAgents.add(session.siteKey);
				session.siteKey = null;
			}
		}
	}

	/** [siteId, version, visitStatus, "5"] -> connectResult [true, "", clientId]. */
	private void roomConnect(String sessionId, JSONArray params) throws JSONException {
		Session session = new Session();
		session.siteId = params.getString(0);
		session.clientId = "client" + (++clientCount) + "_" + sessionId;
		sessions.put(sessionId, session);
		send(sessionId, "connectResult", new JSONArray().put(true).put("").put(session.clientId));
	}

	/**
	 * [clientId, siteKey, guid, status, version, machineId]. guid must be
	 * md5(siteKey + password + machineId) + md5(clientId), as the app builds it for encryption 0.
	 */
	private void userLogin(String sessionId, JSONArray params) throws JSONException {
		String clientId = params.getString(0);
		String siteKey = params.getString(1);
		String guid = params.optString(2);
		String machineId = params.optString(5);
		Session session = sessions.get(sessionId);
		if (session == null || !clientId.equals(session.clientId)) {
			send(sessionId, "loginResult", new JSONArray().put(false).put(STALE_CONNECTION));
			return;
		}
		int at = siteKey.indexOf(SEPARATOR);
		Agent agent = at < 0 ? null : owner.findAgent(siteKey.substring(0, at), siteKey.substring(at + SEPARATOR.length()));
		if (agent == null) {
			send(sessionId, "loginResult", new JSONArray().put(false).put(NO_SUCH_USER));
			return;
		}
		if (!(md5(siteKey + agent.password + machineId) + md5(clientId)).equals(guid)) {
			send(sessionId, "loginResult", new JSONArray().put(false).put(WRONG_PASSWORD));
			return;
		}
		// The start status the app asks for (1 online, 3 busy, 4 offline); anything else is online.
		int status = 1;
		try {
			status = Integer.parseInt(params.optString(3));
		} catch (NumberFormatException e) {
		}
		if (status != 1 && status != 3 && status != 4) {
			status = 1;
		}
		agentStatus.put(siteKey, status);
		session.siteKey = siteKey;
		tokens.put(md5(clientId), siteKey);
		send(sessionId, "loginResult", new JSONArray().put(true).put(userInfo(agent, siteKey, status).toString()));
		send(sessionId, "remoteNotifyUserCode", new JSONArray().put(md5(clientId)).put(System.currentTimeMillis()));
		send(sessionId, "remoteNotifyUserList", new JSONArray().put(userList()));
	}

	/** The agent record as JsonParser.parseCustomerUserInfo reads it. */
	private JSONObject userInfo(Agent agent, String siteKey, int status) throws JSONException {
		String base = owner.getHttpBase();
		String query = "?siteid=###SITEID###&userid=###USERID###&token=###TOKEN###";
		JSONObject systemUrl = new JSONObject();
		systemUrl.put("get_untreated_leavemsg_num", base + "leavemsg" + query);
		systemUrl.put("get_chat_summary", base + "chatsummary" + query);
		systemUrl.put("submit_chat_summary", base + "chatsummary/submit" + query);
		systemUrl.put("custom_smile", base + "smile" + query);
		systemUrl.put("get_fast_reply", base + "fastreply" + query);
		systemUrl.put("get_visitor_source", base + "visitorsource" + query);
		JSONObject userSetting = new JSONObject();
		userSetting.put("shut", "");
		userSetting.put("cut", "");
		userSetting.put("audioOn", 1);
		userSetting.put("forceOpenWindow", 0);
		userSetting.put("lastReceiveMsgType", 0);
		userSetting.put("tip", 1);
		JSONObject info = new JSONObject();
		info.put("userid", siteKey);
		info.put("username", agent.user);
		info.put("nickname", agent.nickname);
		info.put("externalname", agent.nickname);
		info.put("usericon", agent.icon);
		info.put("age", 0);
		info.put("sex", 0);
		info.put("groupname", agent.group);
		info.put("status", status);
		info.put("level", 0);
		info.put("ranks", "");
		info.put("enterinfo", new JSONObject().put("system_url", systemUrl));
		info.put("usersetting", userSetting);
		return info;
	}

	/**
	 * base64(gzip(JSON array)): [sendKey, "RECENTS", total, page 0, pages 1, count, isStart,
	 * guest JSON text...]. Each list carries a higher sendKey, so the app replaces its list.
	 */
	private String userList() {
		JSONArray list = new JSONArray();
		list.put(String.valueOf(sendKey++));
		list.put("RECENTS");
		list.put(visitors.size());
		list.put(0);
		list.put(1);
		list.put(visitors.size());
		list.put(true);
		for (JSONObject visitor : visitors) {
			list.put(visitor.toString());
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(list.toString().getBytes(StandardCharsets.UTF_8));
			gzip.close();
			return Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A guest as JsonParser.parseGuestUserInfo reads it; logged-in agents get the new list. */
	synchronized void addVisitor(String userId, String userName) {
		try {
			JSONObject trail = new JSONObject();
			trail.put("province", "");
			trail.put("city", "");
			trail.put("source", "");
			JSONObject visitor = new JSONObject();
			visitor.put("userid", userId);
			visitor.put("username", userName);
			visitor.put("usertype", "0");
			visitor.put("age", 0);
			visitor.put("sex", 0);
			visitor.put("status", 1);
			visitor.put("level", 0);
			visitor.put("updaterecenttime", System.currentTimeMillis());
			visitor.put("isreport", 0);
			visitor.put("usertrail", trail);
			visitors.add(visitor);
			for (Map.Entry<String, Session> entry : sessions.entrySet()) {
				if (entry.getValue().siteKey != null) {
					send(entry.getKey(), "remoteNotifyUserList", new JSONArray().put(userList()));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The agent's record with its new status goes to its sessions (remoteNotifyUserChanged). */
	private void agentChanged(String siteKey) throws JSONException {
		int at = siteKey.indexOf(SEPARATOR);
		Agent agent = owner.findAgent(siteKey.substring(0, at), siteKey.substring(at + SEPARATOR.length()));
		JSONArray params = new JSONArray().put(siteKey).put(userInfo(agent, siteKey, agentStatus.get(siteKey)).toString());
		for (Map.Entry<String, Session> entry : sessions.entrySet()) {
			if (siteKey.equals(entry.getValue().siteKey)) {
				send(entry.getKey(), "remoteNotifyUserChanged", params);
			}
		}
	}

	/** True if token is a user code sent to a login of siteKey, an agent of this site. */
	synchronized boolean hasToken(String siteId, String siteKey, String token) {
		return siteKey != null && siteKey.equals(tokens.get(token)) && siteKey.startsWith(siteId + SEPARATOR);
	}

	/** remoteNotifyMessageChannel [type, value, siteId] to the site's logged-in agents. */
	synchronized void notifyMessageChannel(String siteId, int type, String value) {
		for (Map.Entry<String, Session> entry : sessions.entrySet()) {
			if (entry.getValue().siteKey != null && entry.getValue().siteId.equals(siteId)) {
				send(entry.getKey(), "remoteNotifyMessageChannel", new JSONArray().put(type).put(value).put(siteId));
			}
		}
	}

	/** Sends to every logged-in agent. */
	private void sendToAgents(String method, JSONArray params) {
		for (Map.Entry<String, Session> entry : sessions.entrySet()) {
			if (entry.getValue().siteKey != null) {
				send(entry.getKey(), method, params);
			}
		}
	}

	private JSONObject visitor(String userId) {
		for (JSONObject visitor : visitors) {
			if (userId.equals(visitor.optString("userid"))) {
				return visitor;
			}
		}
		throw new IllegalArgumentException("no visitor " + userId);
	}

	/** The visitor's chat session id, made on its first chat or transfer. */
	synchronized String chatSession(String userId) {
		return chatSessions.computeIfAbsent(userId, id -> "chat" + (chatSessions.size() + 1) + "_" + id);
	}

	/**
	 * A held visitor writes: remoteNotifyUserChat [userId, userName, chatSessionId, msg XML]. The text goes
	 * in as it is: the app escapes every '&' itself (XmlUtil.parseMessageXml).
	 */
	synchronized void visitorWrites(String userId, String text) {
		sendToAgents("remoteNotifyUserChat", new JSONArray().put(userId).put(visitor(userId).optString("username"))
				.put(chatSession(userId)).put("<msg type=\"1\">" + text + "</msg>"));
	}

	/** A held visitor's info field changes: remoteNotifyUserChanged [userId, guest JSON]. */
	synchronized void visitorChanged(String userId, String key, Object value) {
		try {
			JSONObject visitor = visitor(userId).put(key, value);
			sendToAgents("remoteNotifyUserChanged", new JSONArray().put(userId).put(visitor.toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A held visitor's chat comes from another agent: remoteNotifyTransferSession [chatSessionId, srcId, users]. */
	synchronized String transferVisitor(String userId, String fromSiteKey) {
		visitor(userId);
		sendToAgents("remoteNotifyTransferSession", new JSONArray().put(chatSession(userId)).put(fromSiteKey).put(fromSiteKey + "," + userId));
		return chatSession(userId);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	synchronized Integer getAgentStatus(String siteKey) {
		return agentStatus.get(siteKey);
	}

	synchronized boolean isLoggedIn(String siteKey) {
		for (Session session : sessions.values()) {
			if (siteKey.equals(session.siteKey)) {
				return true;
			}
		}
		return false;
	}

	synchronized List<String> getEndedAgents() {
		return new ArrayList<String>(endedAgents);
	}

	synchronized List<String> getVisitors() {
		List<String> result = new ArrayList<String>();
		for (JSONObject visitor : visitors) {
			result.add(visitor.toString());
		}
		return result;
	}
}
