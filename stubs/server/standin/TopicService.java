package standin;

import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in's two MQTT channels (T2DService, ChatService) share: an app connection publishes
 * {"method","params"} payloads to serverTopic + sessionId and listens on clientTopic + sessionId.
 */
abstract class TopicService extends AbstractInterceptHandler {

	final StandInServer owner;
	private final String id;
	private final String serverTopic;
	private final String clientTopic;
	/** Every payload received from the app, in order; guarded by this. */
	final List<String> received = new ArrayList<String>();

	TopicService(StandInServer owner, String id, String serverTopic, String clientTopic) {
		this.owner = owner;
		this.id = id;
		this.serverTopic = serverTopic;
		this.clientTopic = clientTopic;
	}

	/** Handles a payload the session published (after adding it to received). */
	abstract void handle(String sessionId, String text) throws Exception;

	/** The session's connection is gone. */
	abstract void dropSession(String sessionId);

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void onSessionLoopError(Throwable error) {
		error.printStackTrace();
	}

	@Override
	public void onPublish(InterceptPublishMessage msg) {
		try {
			String topic = msg.getTopicName();
			if (topic.startsWith(serverTopic)) {
				handle(topic.substring(serverTopic.length()), msg.getPayload().toString(StandardCharsets.UTF_8));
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

	/** Publishes {"method","params"} to the session's client topic. */
	void send(String sessionId, String method, JSONArray params) {
		try {
			publish(sessionId, new JSONObject().put("method", method).put("params", params).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	void publish(String sessionId, String payload) {
		owner.publish(MqttMessageBuilders.publish().topicName(clientTopic + sessionId).retained(false)
				.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build());
	}

	synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	/** The params (JSON text) of every received request with this method, in order. */
	synchronized List<String> getReceived(String method) {
		List<String> result = new ArrayList<String>();
		for (String text : received) {
			try {
				JSONObject json = new JSONObject(text);
				if (method.equals(json.optString("method"))) {
					result.add(String.valueOf(json.opt("params")));
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}
}
