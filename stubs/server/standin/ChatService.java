package standin;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server side of the chat channel (the tchat address, cn.xiaoneng.api.MessageSender). An agent's
 * connection publishes to SERVER_TOPIC + sessionId and listens on CLIENT_TOPIC + sessionId;
 * payloads are {"method","params"}, messages XML (<msg type=.. msgid=..>text</msg>):
 * - remoteChatLogin [uid, uname]: the agent listens on this session;
 * - remoteSendMessage [uid, visitorId, chatSessionId, msgXML]: the visitor receives the text, or
 *   a picture's (type 2) or voice clip's (6) file address (the attribute sourceurl);
 * - to the agent, remoteNotifyUserChat [visitorId, visitorInfoJSON, chatSessionId, msgXML, ms].
 */
class ChatService extends AbstractInterceptHandler {

	static final String SERVER_TOPIC = "tchat/server/";
	static final String CLIENT_TOPIC = "tchat/client/";

	private final StandInServer owner;
	/** Agent uid -> session of its chat connection. */
	private final Map<String, String> agents = new HashMap<String, String>();
	/** Visitor id -> texts the agents sent to them. */
	private final Map<String, List<String>> visitorInbox = new HashMap<String, List<String>>();
	private final List<String> received = new ArrayList<String>();
	private int messageCount = 0;

	ChatService(StandInServer owner) {
		this.owner = owner;
	}

	@Override
	public String getID() {
		return "standin-chat";
	}

	@Override
	public void onSessionLoopError(Throwable error) {
		error.printStackTrace();
	}

	@Override
	public void onPublish(InterceptPublishMessage msg) {
		try {
			if (msg.getTopicName().startsWith(SERVER_TOPIC)) {
				handle(msg.getTopicName().substring(SERVER_TOPIC.length()), msg.getPayload().toString(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.onPublish(msg);
		}
	}

	@Override
	public void onDisconnect(InterceptDisconnectMessage msg) {
		dropSession(msg.getClientID());
	}

	@Override
	public void onConnectionLost(InterceptConnectionLostMessage msg) {
		dropSession(msg.getClientID());
	}

	private synchronized void dropSession(String sessionId) {
		agents.values().remove(sessionId);
	}

	private synchronized void handle(String sessionId, String text) throws Exception {
		received.add(text);
		JSONObject json = new JSONObject(text);
		JSONArray params = json.getJSONArray("params");
		String method = json.getString("method");
		if ("remoteChatLogin".equals(method)) {
			agents.put(params.getString(0), sessionId);
		} else if ("remoteSendMessage".equals(method)) {
			String xml = params.getString(3);
			Element msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			inbox(params.getString(1)).add(msg.getAttribute("sourceurl").isEmpty() ? msg.getTextContent() : msg.getAttribute("sourceurl"));
		}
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
		String payload;
		try {
			JSONArray params = new JSONArray().put(visitorId).put(new JSONObject().put("username", visitorName).toString())
					.put("chat_" + visitorId).put(xml).put(System.currentTimeMillis());
			payload = new JSONObject().put("method", "remoteNotifyUserChat").put("params", params).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		for (String sessionId : agents.values()) {
			owner.publish(MqttMessageBuilders.publish().topicName(CLIENT_TOPIC + sessionId).retained(false)
					.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build());
		}
		return !agents.isEmpty();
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

	synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}
}
