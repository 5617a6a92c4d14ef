/*
 * Wraps the fusesource MQTT callback client as an AppConnection. The full constructor configures
 * the broker, connect() opens a fresh client connection and subscribes to the client topic,
 * publish() sends on the server topic, and disconnect() tears the connection down. The volatile
 * connection field names the one live connection. Every callback compares the connection it
 * captured with that field, so events from a replaced or closed connection are dropped. Only the
 * full constructor sets the broker settings and the listener that connect() and the callbacks use.
 */
package cn.xiaoneng.connection;

import cn.xiaoneng.client.AppConnection;
import cn.xiaoneng.client.StatusListener;
import cn.xiaoneng.util2.Logger;

import java.nio.charset.StandardCharsets;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

/**
 * MQTT transport of the T2D channel. The client id is the session id; the app subscribes to
 * CLIENT_TOPIC + sessionId and publishes to SERVER_TOPIC + sessionId (the stand-in server uses
 * the same names). Reports to the listener: onConnectStatus 1 connecting, 2 connected and
 * subscribed, 0 failed or lost (not after disconnect()); onMessage with each received payload;
 * onPublishResult with each published payload once the broker has acknowledged it (true) or the
 * publish failed (false).
 * Every call on the client connection runs on its dispatch queue, the only thread it may be used on.
 */
public class MqttConnection implements AppConnection {

	public static final String SERVER_TOPIC = "t2d/server/";
	public static final String CLIENT_TOPIC = "t2d/client/";

	/**
	 * Prefixes that the session id is appended to; the full constructor may replace both.
	 */
	private String serverTopic = SERVER_TOPIC;
	private String clientTopic = CLIENT_TOPIC;
	private String siteKey = null;
	private String sessionId = null;
	private String machineId = null;
	private StatusListener listener = null;
	private MQTT mqtt = null;
	/**
	 * Written on the caller's thread and read in callbacks on the dispatch queue, hence volatile;
	 * it is null when no connection is open.
	 */
	private volatile CallbackConnection connection = null;

	/**
	 * Only the ids (ConnectionManager's pooled entries); such a connection has no broker address.
	 */
	public MqttConnection(String siteKey, String sessionId) {
		this.siteKey = siteKey;
		this.sessionId = sessionId;
	}

	/**
	 * serverAddress is tcp://host:port; a bad address throws. token is not used. extra names other
	 * topics than the T2D ones: extra + "/server/" and extra + "/client/" (the chat channel).
	 */
	public MqttConnection(String sessionId, String siteKey, String machineId, String serverAddress, String token, String extra, StatusListener listener) throws Exception {
		this(siteKey, sessionId);
		this.machineId = machineId;
		this.listener = listener;
		// With extra "chat" and sessionId "s1", the app publishes to "chat/server/s1" and listens
		// on "chat/client/s1"; without extra, it uses "t2d/server/s1" and "t2d/client/s1".
		if (extra != null) {
			serverTopic = extra + "/server/";
			clientTopic = extra + "/client/";
		}
		mqtt = new MQTT();
		mqtt.setHost(serverAddress);
		mqtt.setClientId(sessionId);
		mqtt.setVersion("3.1.1");
		// A clean session keeps no subscriptions across connections, so each connect subscribes
		// again once the broker accepts it.
		mqtt.setCleanSession(true);
		mqtt.setKeepAlive((short) 60);
		// Failures are reported instead of retried here: BaseConnection's watchdog reconnects.
		mqtt.setConnectAttemptsMax(0);
		mqtt.setReconnectAttemptsMax(0);
	}

	/**
	 * Each call closes the previous client connection and starts a fresh one. Callbacks of a
	 * replaced or closed connection are not reported.
	 */
	@Override
	public void connect() {
		Logger.debug("MqttConnection connect sessionId = " + sessionId + ", siteKey = " + siteKey + ", machineId = " + machineId);
		// Closing first means the old connection's callbacks no longer match the connection field,
		// so they stay silent.
		disconnect();
		listener.onConnectStatus(1);
		final CallbackConnection current = mqtt.callbackConnection();
		connection = current;
		// The listener is set before the connect runs on the queue, so no event of this connection
		// is missed.
		current.listener(new Listener() {
			public void onConnected() {
				Logger.debug("MqttConnection connected");
			}

			public void onDisconnected() {
				Logger.debug("MqttConnection disconnected");
				// Status 0 is reported only for the live connection; after disconnect() the field
				// is null or newer, so a planned close stays quiet.
				if (current == connection) {
					listener.onConnectStatus(0);
				}
			}

			public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
				// No PUBACK after DISCONNECT: the broker would release the message twice.
				if (current == connection) {
					ack.run();
					listener.onMessage(body.utf8().toString());
				}
			}

			public void onFailure(Throwable value) {
				Logger.debug("MqttConnection failure: " + value);
				if (current == connection) {
					listener.onConnectStatus(0);
				}
			}
		});
		final Callback<Void> onConnect = new Callback<Void>() {
			public void onSuccess(Void value) {
				// With at-least-once delivery the broker may deliver a payload twice, and
				// onMessage then sees each copy.
				Topic[] topics = { new Topic(clientTopic + sessionId, QoS.AT_LEAST_ONCE) };
				current.subscribe(topics, new Callback<byte[]>() {
					public void onSuccess(byte[] qoses) {
						if (current == connection) {
							// Connected (2) is reported only after the subscribe is acknowledged,
							// not on the bare connect.
							listener.onConnectStatus(2);
						}
					}

					public void onFailure(Throwable value) {
						Logger.debug("MqttConnection subscribe failed: " + value);
						if (current == connection) {
							listener.onConnectStatus(0);
						}
					}
				});
			}

			public void onFailure(Throwable value) {
				Logger.debug("MqttConnection connect failed: " + value);
				if (current == connection) {
					listener.onConnectStatus(0);
				}
			}
		};
		// The connect is issued on the dispatch queue, the thread this client connection must be
		// used from.
		current.getDispatchQueue().execute(new Runnable() {
			public void run() {
				current.connect(onConnect);
			}
		});
	}

	@Override
	public void publish(final String message) {
		Logger.debug("MqttConnection publish message = " + message);
		// Takes one snapshot of the field; with no open connection the message is dropped and no
		// callback follows.
		final CallbackConnection current = connection;
		if (current != null) {
			current.getDispatchQueue().execute(new Runnable() {
				public void run() {
					current.publish(serverTopic + sessionId, message.getBytes(StandardCharsets.UTF_8), QoS.AT_LEAST_ONCE, false, new Callback<Void>() {
						public void onSuccess(Void value) {
							// Publish results are not filtered by the live connection, so a result
							// may arrive after the connection was replaced or closed.
							listener.onPublishResult(true, message);
						}

						public void onFailure(Throwable value) {
							listener.onPublishResult(false, message);
						}
					});
				}
			});
		}
	}

	/**
	 * Unsubscribes and closes the client connection; nothing more is reported for it.
	 */
	@Override
	public void disconnect() {
		Logger.debug("MqttConnection disconnect");
		final CallbackConnection current = connection;
		if (current != null) {
			// The field is cleared before the close is queued, so callbacks from the closing
			// connection find a mismatch and report nothing.
			connection = null;
			current.getDispatchQueue().execute(new Runnable() {
				public void run() {
					// Unsubscribe and disconnect are queued in that order on the same queue, so
					// the unsubscribe goes out first.
					current.unsubscribe(new UTF8Buffer[] { new UTF8Buffer(clientTopic + sessionId) }, new UnsubscribeCallback(MqttConnection.this));
					current.disconnect(new Callback<Void>() {
						public void onSuccess(Void value) {
							Logger.debug("MqttConnection disconnect done");
						}

						public void onFailure(Throwable value) {
							Logger.debug("MqttConnection disconnect failed: " + value);
						}
					});
				}
			});
		}
	}
}
