/*
 * Shared connection watchdog that subclasses extend. Each instance passes itself to
 * RunnableScheduler with a 1000 ms argument on construction, and run inspects connectionStatus to
 * start recovery steps. Status changes go through updateStatus, which stamps lastStatusTime only
 * on a real change; every timeout in run and reconnect is measured from that stamp. Incoming text
 * from the app client is parsed as MqttJson and handed to handlePublish, and outgoing calls are
 * wrapped in MqttJson and sent through appConnection. destroy removes the instance from the
 * scheduler.
 */
package cn.xiaoneng.connection2;

import cn.xiaoneng.client.AppConnection;
import cn.xiaoneng.client.StatusListener;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MqttJson;
import cn.xiaoneng.util2.MyUtil;
import cn.xiaoneng.util2.RunnableScheduler;

import org.json.JSONArray;

public class BaseConnection implements StatusListener, Runnable {

	protected AppConnection appConnection = null;
	protected String sessionId = null;
	protected String clientId = null;
	protected int connectionStatus = -1;
	protected boolean connectEnabled = false;
	protected boolean reconnecting = false;
	/**
	 * Zero until the first status change or keep-alive; run does nothing while it is zero.
	 */
	protected long lastStatusTime = 0;
	/**
	 * Keep-alives sent without an answer; a remoteKeepAlive publish, received or failed, resets it
	 * to 0.
	 */
	protected int unconfirmedKeepAliveCount = 0;
	/**
	 * Zero means unset; markStartConnect sets it once, status 2 clears it, and getRetryInterval
	 * measures from it.
	 */
	protected long startConnectTime = 0;
	/**
	 * Run ticks spent in status 9; every fifth one triggers markStartConnect.
	 */
	protected int appConnectCount = 0;

	protected static LoginUser connectionConfig = null;

	/**
	 * sessionId is the construction time in milliseconds as a decimal string.
	 */
	public BaseConnection() {
		sessionId = Long.valueOf(System.currentTimeMillis()).toString();
		startSchedule();
	}

	private void startSchedule() {
		RunnableScheduler scheduler = RunnableScheduler.getInstance();
		scheduler.addRunnable(this, 1000L);
	}

	private void stopSchedule() {
		RunnableScheduler scheduler = RunnableScheduler.getInstance();
		scheduler.removeRunnable(this);
	}

	private double randomRetryInterval() {
		return MyUtil.randomInRange(10.0, 15.0);
	}

	/**
	 * Maps app-client states 1, 0 and 2 to statuses 10, 9 and 11; any other value leaves the
	 * status unchanged.
	 */
	@Override
	public void onConnectStatus(int status) {
		Logger.debug("@@@@@@ Connection onConnectStatus status = " + status);
		if (status == 1) {
			updateStatus(10);
		} else if (status == 0) {
			updateStatus(9);
		} else if (status == 2) {
			updateStatus(11);
		}
	}

	/**
	 * Messages without a method or with empty params never reach handlePublish.
	 */
	@Override
	public void onMessage(String arg) {
		Logger.debug("@@@@@@ Connection onPublish message = " + arg);
		if (arg != null && arg.length() > 0) {
			MqttJson mqttJson = new MqttJson(arg);
			final JSONArray params = mqttJson.getParams();
			Logger.debug("@@@@@@ Connection onPublish params = " + params);
			if (null != params && params.length() > 0) {
				final String method = mqttJson.getMethod();
				if (null != method && method.length() > 0) {
					handlePublish(method, params);
				}
			}
		}
	}

	protected void handlePublish(final String method, final JSONArray params) {
		Logger.debug("@@@@@@ Connection onPublishHandler method = " + method + " ,params = " + params);
		if ("remoteKeepAlive".equals(method)) {
			this.unconfirmedKeepAliveCount = 0;
		}
	}

	/**
	 * A successful result goes to handlePublish just like an incoming message; a failure only
	 * clears the keep-alive count for remoteKeepAlive.
	 */
	@Override
	public void onPublishResult(final boolean success, final String message) {
		Logger.debug("@@@@@@ Connection onPublishHandler message = " + message + ", success = " + success);
		if (message != null && message.length() > 0) {
			MqttJson mqttJson = new MqttJson(message);
			final JSONArray params = mqttJson.getParams();
			Logger.debug("@@@@@@ Connection onPublishHandler params = " + params);
			if (null != params && params.length() > 0) {
				final String method = mqttJson.getMethod();
				Logger.debug("@@@@@@ Connection onPublishHandler method = " + method);
				if (null != method && method.length() > 0) {
					if (success) {
						handlePublish(method, params);
					} else {
						Logger.debug("@@@@@@ Connection onPublishHandler method = " + method + " ,params = " + params);
						if ("remoteKeepAlive".equals(method)) {
							unconfirmedKeepAliveCount = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false and sends nothing while appConnection is null; ack is only logged.
	 */
	public boolean publishMessage(final String method, final JSONArray params, final boolean ack) {
		boolean result = false;
		Logger.debug("@@@@@@ Connection publishMessage method = " + method + " ,params = " + params + ", withACK = " + ack);
		if (appConnection != null) {
			MqttJson mqttJson = new MqttJson(method, params);
			appConnection.publish(mqttJson.toString());
			result = true;
		}
		return result;
	}

	public boolean publishMessage(final String method, final String args[], final boolean ack) {
		boolean result = false;
		Logger.debug("@@@@@@ Connection publishMessage method = " + method + " ,params = " + args + ", withACK = " + ack);
		if (appConnection != null) {
			MqttJson mqttJson = new MqttJson(method, args);
			appConnection.publish(mqttJson.toString());
			result = true;
		}
		return result;
	}

	/**
	 * Setting the current status again does not refresh lastStatusTime, so repeats never extend a
	 * running timeout.
	 */
	protected void updateStatus(final int status) {
		Logger.debug("@@@@@@ Connection updateStatus connectionStatus = " + connectionStatus + " ,status = " + status);
		if (connectionStatus != status) {
			connectionStatus = status;
			lastStatusTime = System.currentTimeMillis();
		}
	}

	public void destroy() {
		stopSchedule();
	}

	protected void markStartConnect() {
		if (startConnectTime <= 0) {
			startConnectTime = System.currentTimeMillis();
		}
	}

	protected void roomConnect() {
		Logger.debug("@@@@@@ Connection roomConnect......");
		updateStatus(0);
	}

	/**
	 * Calls roomConnect once the retry interval has passed since the last status change. Example:
	 * 20 s into connecting the interval is 1 s, so a status set 1.2 s ago triggers it; after 30 s
	 * the wait is 10 to 15 s.
	 */
	protected void reconnect() {
		Logger.debug("@@@@@@ Connection reconnect in......");
		double tryInterval = getRetryInterval();
		double current = System.currentTimeMillis() - this.lastStatusTime;
		if (current >= tryInterval * 1000) {
			Logger.info("@@@@@@ start reconnect......");
			roomConnect();
		}
	}

	// retry interval in seconds: 1 during the first 30 s of connecting, random 10-15 afterwards
	protected double getRetryInterval() {
		long spentTime = 0;
		Logger.debug("@@@@@@ Connection getTryTimerInterval startConnectTime = " + startConnectTime);
		if (startConnectTime > 0) {
			spentTime = System.currentTimeMillis() - startConnectTime;
			Logger.debug("@@@@@@ Connection getTryTimerInterval spentTime = " + spentTime);
		}
		double retry = 0;
		// An unset startConnectTime leaves spentTime at 0, so the 1 s interval applies.
		if (spentTime <= 30 * 1000) {
			retry = 1;
		} else {
			retry = randomRetryInterval();
		}
		return retry;
	}

	/**
	 * Allows one unanswered keep-alive; a second call before the answer sets status 8 instead of
	 * counting.
	 */
	protected void sendKeepAlive() {
		Logger.debug("@@@@@@ Connection sendKeepAlive unconfirmKeepAliveCount = " + unconfirmedKeepAliveCount);
		if (unconfirmedKeepAliveCount >= 1) {
			updateStatus(8);
		} else {
			lastStatusTime = System.currentTimeMillis();
			unconfirmedKeepAliveCount++;
		}
	}

	/**
	 * Statuses 3, 7 and 8 retry through reconnect, 11 leads to roomConnect, 9 to a fresh app
	 * connect every fifth tick, and 0 and 4 fall to 3 and 7 after 30 s in the same status.
	 */
	@Override
	public void run() {
		if (lastStatusTime > 0) {
			if (connectionStatus == 9) {
				Logger.info("@@@@@@ appconnection dicconnect, start appconnection connect......");
				appConnectCount++;
				Logger.debug("@@@@@@ Connection # run # APP_DISCONNECT appConnectCount: " + appConnectCount);
				if (appConnectCount % 5 == 0) {
					markStartConnect();
					appConnectCount = 0;
				}
			}
			if (connectionStatus == 11) {
				Logger.info("@@@@@@ appconnection connected, start room connect......");
				roomConnect();
			}
			if (connectionStatus == 3) {
				Logger.info("@@@@@@ connect timeout, start reconnect......");
				reconnect();
			}
			if (connectionStatus == 7) {
				Logger.info("@@@@@@ login timeout, start reconnect......");
				reconnect();
			}
			if (connectionStatus == 8) {
				Logger.info("@@@@@@ send keep alive timeout, start reconnect......");
				reconnect();
			}
			if (connectionStatus == 0) {
				double tryInterval = 30 * 1000;
				double current = System.currentTimeMillis() - lastStatusTime;
				if (current >= tryInterval) {
					Logger.info("@@@@@@ connection room connect timeout......");
					updateStatus(3);
				}
			}
			// Clearing startConnectTime lets the next connect attempt begin its own 30 s window of
			// 1 s retries.
			if (connectionStatus == 2) {
				startConnectTime = 0;
			}
			if (connectionStatus == 4) {
				double tryInterval = 30 * 1000;
				double current = System.currentTimeMillis() - lastStatusTime;
				if (current >= tryInterval) {
					Logger.info("@@@@@@ connection request login timeout......");
					updateStatus(7);
				}
			}
		}
	}
}
