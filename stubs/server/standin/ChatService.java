package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server side of the chat channel (the tchat address, cn.xiaoneng.api.MessageSender). An agent's
 * connection publishes to SERVER_TOPIC + sessionId and listens on CLIENT_TOPIC + sessionId;
 * payloads are {"method","params"}, messages XML (<msg type=.. msgid=..>text</msg>):
 * - remoteChatLogin [uid, uname]: the agent listens on this session;
 * - remoteSendMessage [uid, visitorId, chatSessionId, msgXML]: the visitor receives the text, or
 *   a picture's (type 2) or voice clip's (6) file address (the attribute sourceurl), or the rating of
 *   an evaluation message (<evaluate>[score, problem, proposal]</evaluate>);
 * - remoteGetEvaluationSettings [uid, visitorId]: remoteNotifyEvaluationSettings ["<json>@<visitorId>"] back;
 * - remoteCloseChat [uid, chatSessionId] and remoteChatEvent [uid, chatSessionId, type(, option,
 *   extra)]: recorded (getReceived);
 * - to the agent, remoteNotifyUserChat [visitorId, visitorInfoJSON, chatSessionId, msgXML, ms],
 *   remoteNotifyChatStatus [chatSessionId, statusCode, queueNumber], remoteNotifyChatEnd
 *   [chatSessionId, extra], remoteNotifyUserJoinChat [chatSessionId, userId, userName, joinType],
 *   remoteNotifyUserLeaveChat [chatSessionId, userId, userName] and remoteNotifyVisitorState
 *   [chatSessionId, state] (0 not responding, 1 online again).
 */
class ChatService extends TopicService {

	static final String SERVER_TOPIC = "tchat/server/";
	static final String CLIENT_TOPIC = "tchat/client/";

	/** Agent uid -> session of its chat connection. */
	private final Map<String, String> agents = new HashMap<String, String>();
	/** Visitor id -> texts the agents sent to them. */
	private final Map<String, List<String>> visitorInbox = new HashMap<String, List<String>>();
	/** Visitor id -> ratings the agents sent them (evaluation messages), as "score,solveState,proposal". */
	private final Map<String, List<String>> visitorRatings = new HashMap<String, List<String>>();
	private boolean evaluationEnabled = true;
	private String evaluationHint = "请留下您的建议";
	private int messageCount = 0;

	ChatService(StandInServer owner) {
		super(owner, "standin-chat", SERVER_TOPIC, CLIENT_TOPIC);
	}

	synchronized void dropSession(String sessionId) {
		agents.values().remove(sessionId);
	}

	synchronized void handle(String sessionId, String text) throws Exception {
		received.add(text);
		JSONObject json = new JSONObject(text);
		JSONArray params = json.getJSONArray("params");
		String method = json.getString("method");
		if ("remoteChatLogin".equals(method)) {
			agents.put(params.getString(0), sessionId);
		} else if ("remoteGetEvaluationSettings".equals(method)) {
			sendEvaluationSettings(sessionId, params.getString(1));
		} else if ("remoteSendMessage".equals(method)) {
			String xml = params.getString(3);
			Element message = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			NodeList evaluate = message.getElementsByTagName("evaluate");
			if (evaluate.getLength() > 0) {
				JSONArray items = new JSONArray(evaluate.item(0).getTextContent());
				ratings(params.getString(1)).add(items.getJSONObject(0).getJSONObject("value").getInt("value") + ","
						+ items.getJSONObject(1).getJSONObject("value").getInt("value") + "," + items.getJSONObject(2).getString("value"));
			} else {
				inbox(params.getString(1)).add(message.getAttribute("sourceurl").isEmpty() ? message.getTextContent() : message.getAttribute("sourceurl"));
			}
		}
	}

	/** remoteNotifyEvaluationSettings ["<settings JSON (S13)>@<visitorId>"] to the asking session. */
	private void sendEvaluationSettings(String sessionId, String visitorId) throws JSONException {
		JSONObject style = new JSONObject().put("enableevaluation", evaluationEnabled ? 1 : 0).put("evaluation", 1)
				.put("evalualbe_msgnum", 0).put("evalualbe_msgnum_force", 0);
		JSONObject content = new JSONObject().put("required", 1).put("progress", 1).put("proposal", evaluationHint);
		JSONObject status = new JSONObject().put("code", "0000001").put("message", "ok").put("commentstyle", style).put("commentcontent", content);
		send(sessionId, "remoteNotifyEvaluationSettings", new JSONArray().put(new JSONObject().put("status", status) + "@" + visitorId));
	}

	/** The rating settings agents get from now on: whether chats can be rated, and the suggestion box's hint. */
	synchronized void setEvaluationSettings(boolean enabled, String hint) {
		evaluationEnabled = enabled;
		evaluationHint = hint;
	}

	private List<String> ratings(String visitorId) {
		if (!visitorRatings.containsKey(visitorId)) {
			visitorRatings.put(visitorId, new ArrayList<String>());
		}
		return visitorRatings.get(visitorId);
	}

	private List<String> inbox(String visitorId) {
		if (!visitorInbox.containsKey(visitorId)) {
			visitorInbox.put(visitorId, new ArrayList<String>());
		}
		return visitorInbox.get(visitorId);
	}

	/** The visitor writes a text to every agent on the chat channel; false if none is. */
	synchronized boolean visitorSays(String visitorId, String visitorName, String text) {
		return push(visitorId, visitorName, "1", "", escape(text));
	}

	/**
	 * The visitor sends a stored file (StandInServer.storeFile's reply) as a picture (type 2) or
	 * voice clip (6): its addresses go as the message's attributes.
	 */
	synchronized boolean visitorSendsFile(String visitorId, String visitorName, int type, JSONObject file) throws JSONException {
		String name = file.getString("oldfile");
		String attributes = " url=\"" + escape(type == 2 ? file.getString("url") : file.getString("mp3")) + "\" sourceurl=\""
				+ escape(file.getString("sourceurl")) + "\" oldfile=\"" + escape(name) + "\" size=\"" + file.getString("size")
				+ "\" extension=\"" + escape(name.substring(name.lastIndexOf('.') + 1)) + "\" length=\"" + file.getInt("length") + "\"";
		return push(visitorId, visitorName, String.valueOf(type), attributes, "");
	}

	private boolean push(String visitorId, String visitorName, String type, String attributes, String content) {
		String xml = "<msg type=\"" + type + "\" msgid=\"v" + System.currentTimeMillis() + String.format("_%05d", messageCount++) + "\" sessionid=\"chat_"
				+ escape(visitorId) + "\" settingid=\"" + escape(visitorId) + "\"" + attributes + ">" + content + "</msg>";
		try {
			notifyAgents("remoteNotifyUserChat", new JSONArray().put(visitorId).put(new JSONObject().put("username", visitorName).toString())
					.put("chat_" + visitorId).put(xml).put(System.currentTimeMillis()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return !agents.isEmpty();
	}

	/** remoteNotifyChatStatus [chatSessionId, statusCode, queueNumber] to every agent. */
	synchronized void chatStatus(String chatSessionId, int statusCode, int queueNumber) {
		notifyAgents("remoteNotifyChatStatus", new JSONArray().put(chatSessionId).put(statusCode).put(queueNumber));
	}

	/** remoteNotifyChatEnd [chatSessionId, extra] to every agent: the chat ended. */
	synchronized void endChat(String chatSessionId, String extra) {
		notifyAgents("remoteNotifyChatEnd", new JSONArray().put(chatSessionId).put(extra));
	}

	/** userId joins the chat (remoteNotifyUserJoinChat, joinType 1) or leaves it (remoteNotifyUserLeaveChat). */
	synchronized void participant(String chatSessionId, String userId, String userName, boolean joins) {
		JSONArray params = new JSONArray().put(chatSessionId).put(userId).put(userName);
		notifyAgents(joins ? "remoteNotifyUserJoinChat" : "remoteNotifyUserLeaveChat", joins ? params.put(1) : params);
	}

	/** remoteNotifyVisitorState [chatSessionId, state]: the visitor stopped responding (0) or is online again (1). */
	synchronized void visitorState(String chatSessionId, int state) {
		notifyAgents("remoteNotifyVisitorState", new JSONArray().put(chatSessionId).put(state));
	}

	private void notifyAgents(String method, JSONArray params) {
		for (String sessionId : agents.values()) {
			send(sessionId, method, params);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	synchronized boolean isOnChat(String uid) {
		return agents.containsKey(uid);
	}

	synchronized List<String> getVisitorInbox(String visitorId) {
		return new ArrayList<String>(inbox(visitorId));
	}

	synchronized List<String> getVisitorRatings(String visitorId) {
		return new ArrayList<String>(ratings(visitorId));
	}
}
