/*
 * Runs one session over an AppConnection: markStartConnect connects the app client, roomConnect
 * publishes "roomConnect", a successful connectResult stores the clientId and publishes
 * remoteUserLogin, and loginResult gates further requests. handlePublish dispatches incoming
 * publishes by method name to handlers that read fixed JSONArray positions and forward the values
 * to the MessageListener, logging and dropping anything that fails to parse. User management, info
 * update, end connection and keep-alive requests are published only while connectionStatus is 5,
 * which onLoginResult sets on success. setConnectionConfig must run before connecting, because
 * markStartConnect reads the static config. run, called by the base scheduler, sends keep-alives,
 * reports status changes and resets the connection without network.
 */
package cn.xiaoneng.connection.t2d;

import cn.xiaoneng.client.ClientFactory;
import cn.xiaoneng.client.MessageListener;
import cn.xiaoneng.client.SessionController;
import cn.xiaoneng.connection2.BaseConnection;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util2.Base64GzipCodec;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.Md5Util;
import cn.xiaoneng.util2.MyUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class T2DConnection extends BaseConnection implements SessionController {

	private MessageListener eventListener;// 事件回调

	private boolean loginSuccess = false;// 接待登陆状态
	/**
	 * Starts at -1 like the base connectionStatus, so run reports nothing until the status first
	 * changes.
	 */
	private int lastConnectStatus = -1;// 连接状态，防止重复回调

	/**
	 * Replaces the config held in a static field of BaseConnection, so every connection instance
	 * reads the same LoginUser.
	 */
	public static void setConnectionConfig(LoginUser loginUser) {
		connectionConfig = loginUser;
	}

	/**
	 * The implicit super() has already created the sessionId and registered this instance with the
	 * scheduler before the listener is stored.
	 */
	public T2DConnection(MessageListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Expects [success, error message, clientId]. Success sets status 2, stores clientId and
	 * immediately starts login; failure sets status 1 and clears clientId. The listener is told
	 * the result either way.
	 */
	private void onConnectResult(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onConnectResult params = " + params);
			if (params != null && params.length() > 0) {
				final boolean connectSuccess = params.getBoolean(0);
				if (connectSuccess) {
					updateStatus(2);
					// clientId must be stored before startRequestLogin, which publishes nothing
					// when it is empty.
					clientId = params.getString(2);
					startRequestLogin();
				} else {
					updateStatus(1);
					clientId = null;
				}
				eventListener.onConnectResult(connectSuccess, connectSuccess ? null : params.getString(1));
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ onConnectResult exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	private void onLoginResult(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onLoginResult params = " + params);
			if (params != null && params.length() > 0) {
				// Index 1 holds the user info on success and the error code on failure.
				loginSuccess = params.getBoolean(0);
				final String userInfo = loginSuccess ? params.getString(1) : null;
				final String errorCode = loginSuccess ? null : params.getString(1);
				// Status 5 opens the request methods; run never reports status 6 to the listener.
				updateStatus(loginSuccess ? 5 : 6);
				Logger.debug("@@@@@@ T2DConnection onLoginResult _loginSuccess = " + loginSuccess + "; loginFailedReasonID = " + errorCode);

				// This code resets the app connection instead of notifying the listener; status 9
				// then makes the base run call markStartConnect on every fifth tick, which builds
				// a new client.
				if ("100051".equals(errorCode)) {
					resetConnection();
				} else {
					eventListener.onLoginResult(loginSuccess, userInfo, errorCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ onLoginResult exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Catches listener exceptions so the run tick that calls this keeps going.
	 */
	private void onNetWorkConnectStatus(final int status) {
		Logger.debug("T2DConnection # onNetWorkConnectStatus # connectStatus: " + status);
		try {
			Logger.debug("@@@@@@ T2DConnection # onNetWorkConnectStatus # connectStatus: " + status);
			eventListener.onNetworkConnectStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onUserCode(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onUserCode params = " + params);
			if (params != null && params.length() > 0) {
				final String userCode = params.getString(0);
				// Writes into the shared static config, so every instance sees the new userToken.
				connectionConfig.userToken = userCode;
				// Index 1 is read as a long after the token is already stored, so a bad index 1
				// leaves the new token in place without a callback.
				eventListener.onUserCode(userCode, params.getLong(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ onUserCode exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	private void onUserList(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onUserList compress params = " + params);
			if (params != null && params.length() > 0) {
				String base64 = params.getString(0);
				if (base64 != null && base64.length() > 0) {
					String userListGzip = Base64GzipCodec.decodeBase64Gzip(base64);
					Logger.debug("@@@@@@ T2DConnection onUserList uncompress string = " + userListGzip);
					if (userListGzip != null && userListGzip.length() > 0) {
						// The payload is a base64 gzip JSON array: [sendKey, list name, totalUser,
						// …, isStart at 6, user entries from 7]. A non-numeric index 0 throws and
						// is only logged.
						JSONArray userListArr = new JSONArray(userListGzip);
						if (userListArr != null && userListArr.length() > 0) {
							final String userListName = userListArr.getString(1);
							// Lists named GUESTS or COWORKER are parsed but never reported.
							if (!"GUESTS".equals(userListName) && !"COWORKER".equals(userListName)) {
								final int sendKey = Integer.parseInt(userListArr.getString(0));
								final int totalUser = userListArr.getInt(2);
								final boolean isStart = userListArr.getBoolean(6);
								ArrayList<String> users = new ArrayList<String>();
								// User entries run from index 7 to the end: a 10-entry array gives
								// three users, and seven or fewer entries give an empty list.
								if (userListArr.length() > 7) {
									for (int i = 7; i < userListArr.length(); i++) {
										users.add(userListArr.getString(i));
									}
								}
								eventListener.onUserList(userListName, users, isStart, sendKey, totalUser);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onUserList exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Expects [userId, userInfo] and forwards both strings unchanged.
	 */
	private void onUserChanged(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onUserChanged params = " + params);
			if (params != null && params.length() > 0) {
				final String userId = params.getString(0);
				final String userInfo = params.getString(1);
				eventListener.onUserChanged(userId, userInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onUserChanged exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Expects [destId, destInfo, chatSessionId, msg]; a shorter array throws and is only logged.
	 */
	private void onUserChat(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onUserChat params = " + params);
			if (params != null && params.length() > 0) {
				final String destId = params.getString(0);
				final String destInfo = params.getString(1);
				final String chatSessionId = params.getString(2);
				final String msg = params.getString(3);
				eventListener.onUserChat(destId, destInfo, chatSessionId, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onUserChat exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	private void onTransferSession(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onTransferSession params = " + params);
			if (params != null && params.length() > 0) {
				String chatSessionId = null, srcId = null, users = null, reason = null, param = null;
				// In the short form type stays 0 and reason and param stay null.
				int type = 0;
				// More than three entries means the long form, which needs all six entries.
				// Shorter arrays carry only chatSessionId, srcId and users. Any missing entry ends
				// in the catch with no callback.
				if (params.length() > 3) {
					type = params.getInt(0);
					chatSessionId = params.getString(1);
					srcId = params.getString(2);
					users = params.getString(3);
					reason = params.getString(4);
					param = params.getString(5);
				} else {
					chatSessionId = params.getString(0);
					srcId = params.getString(1);
					users = params.getString(2);
				}
				eventListener.onNotifyTransferSession(chatSessionId, srcId, users, type, reason, param);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onTransferSession exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Forwards the string at index 0 unchanged.
	 */
	private void onQueueStatistic(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onQueueStatistic params = " + params);
			if (params != null && params.length() > 0) {
				final String message = params.getString(0);
				eventListener.onQueueStatistic(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onQueueStatistic exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Expects [channelType, message, siteId]; only type 1 is decoded, any other type is passed on
	 * raw.
	 */
	private void onMessageChannel(JSONArray params) {
		try {
			Logger.debug("@@@@@@ T2DConnection onMessageChannel params = " + params);
			if (params != null && params.length() > 0) {
				final int channelType = params.getInt(0);
				final String message = params.getString(1);
				final String siteId = params.getString(2);
				String realMsg = message;
				if (channelType == 1 && message != null) {// type 1 messages arrive base64 + gzip encoded
					realMsg = Base64GzipCodec.decodeBase64Gzip(message);
				}
				eventListener.onNotifyMessageChannel(channelType, realMsg, siteId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("@@@@@@ T2DConnection onMessageChannel exception: " + e.getMessage() + " , " + e.getStackTrace());
		}
	}

	/**
	 * Builds the login request from connectionConfig and the clientId stored by onConnectResult;
	 * with no clientId it sends nothing and leaves the status unchanged.
	 */
	private void startRequestLogin() {
		final String userID = connectionConfig.siteKey;
		final String startStatus = String.valueOf(connectionConfig.status);
		final String version = connectionConfig.version;
		final String machineID = connectionConfig.machineId;
		final int encryptionType = connectionConfig.encryptionType;
		final String encryptedPassword = connectionConfig.encryptedPassword;
		Logger.debug("@@@@@@ T2DConnection startRequestLogin clientID = " + clientId + " ,userID = " + userID + " ,startStatus = " + startStatus + " ,machineID = " + machineID);
		if (clientId != null && clientId.length() > 0) {
			// Status 4 arms the base run timer: with no loginResult within 30 s the status becomes
			// 7 and reconnect follows.
			updateStatus(4);

			String guid = encryptedPassword;
			// For login type 1 the encrypted password is sent unchanged. Otherwise the MD5 of
			// clientId is appended.
			if (encryptionType != 1) {
				guid += Md5Util.md5(clientId);
			}
			String[] params = new String[] { clientId, userID, guid, startStatus, version, machineID };
			publishMessage("remoteUserLogin", params, false);
		}
	}

	/**
	 * Disconnecting and clearing appConnection makes the next markStartConnect create a fresh
	 * client; status 9 then counts run ticks toward that retry.
	 */
	private void resetConnection() {
		Logger.debug("T2DConnection # resetConnection # in, appConnection: " + appConnection + "; connectionStatus: " + connectionStatus);
		if (appConnection != null) {
			appConnection.disconnect();
			appConnection = null;
		}
		updateStatus(9);
	}

	/**
	 * super runs first so a remoteKeepAlive clears the unconfirmed keep-alive count; that method,
	 * like any unlisted name, has no case here and is otherwise ignored.
	 */
	@Override
	protected void handlePublish(String method, JSONArray params) {
		super.handlePublish(method, params);
		Logger.debug("@@@@@@ T2DConnection onPublishHandler, method: " + method + ", params: " + params);
		if (method != null && method.length() > 0 && params != null && params.length() > 0) {
			switch (method) {
				case "connectResult":
					onConnectResult(params);
					break;
				case "loginResult":
					onLoginResult(params);
					break;
				case "remoteNotifyMessageChannel":
					onMessageChannel(params);
					break;
				case "remoteNotifyQueueStatistics":
					onQueueStatistic(params);
					break;
				case "remoteNotifyTransferSession":
					onTransferSession(params);
					break;
				case "remoteNotifyUserChat":
					onUserChat(params);
					break;
				case "remoteNotifyUserChanged":
					onUserChanged(params);
					break;
				case "remoteNotifyUserCode":
					onUserCode(params);
					break;
				case "remoteNotifyUserList":
					onUserList(params);
					break;
			}
		}
	}

	/**
	 * Only starts the app connection and always returns true; the login itself follows
	 * asynchronously once connectResult arrives and onConnectResult calls startRequestLogin.
	 */
	@Override
	public boolean requestLogin() {
		Logger.debug("@@@@@@ T2DConnection requestLogin......");
		markStartConnect();
		return true;
	}

	/**
	 * Publishes [siteKey, clientId, action, 0, guestUserId] and returns true only in status 5;
	 * otherwise nothing is sent and false is returned.
	 */
	@Override
	public boolean requestUserManager(final int action, final String guestUserId) {
		Logger.debug("@@@@@@ T2DConnection requestUserManager action = " + action + " ,guestUserId = " + guestUserId);
		boolean result = false;
		if (connectionStatus == 5) {
			result = true;
			JSONArray ds = new JSONArray();
			ds.put(connectionConfig.siteKey);
			ds.put(clientId);
			ds.put(action);
			ds.put(0);
			ds.put(guestUserId);
			publishMessage("remoteRequestUserManager", ds, false);
		}
		return result;
	}

	@Override
	public boolean requestUpdateUserInfo(final String jsonInfo) {
		Logger.debug("@@@@@@ T2DConnection requestUpdateUserInfomation newInfo = " + jsonInfo);
		boolean result = false;
		if (connectionStatus == 5) {
			result = true;
			String[] params = new String[] { connectionConfig.siteKey, clientId, jsonInfo };
			publishMessage("remoteUserChanged", params, false);
		}
		return result;
	}

	/**
	 * The ack flag true is passed on, but BaseConnection.publishMessage only logs it.
	 */
	@Override
	public boolean requestEndConnection() {
		Logger.debug("@@@@@@ T2DConnection requestEndConnection......");
		boolean result = false;
		if (connectionStatus == 5) {
			result = true;
			String[] params = new String[] { clientId, connectionConfig.siteKey };
			publishMessage("remoteEndConnection", params, true);
		}
		return result;
	}

	/**
	 * Unregistering from the scheduler before disconnecting means run no longer handles the status
	 * changes the disconnect may cause; appConnection is left set.
	 */
	@Override
	public void requestDestroy() {
		super.destroy();
		Logger.debug("@@@@@@ T2DConnection requestDestroy......");
		if (appConnection != null) {
			appConnection.disconnect();
		}
	}

	/**
	 * Skipped in statuses 10 and 11, which onConnectStatus sets when the app client reports 1 or
	 * 2, so a running or finished connect is not restarted. An existing appConnection is reused; a
	 * new one is built only after resetConnection cleared it.
	 */
	@Override
	protected void markStartConnect() {
		if (connectionStatus != 10 && connectionStatus != 11) {
			super.markStartConnect();
			Logger.debug("T2DConnection # doAppConncetionConncet # machineID: " + connectionConfig.machineId + "; t2dServer: " + connectionConfig.t2dServer
					+ "; tchatServer: " + connectionConfig.tchatServer);
			if (appConnection == null) {
				appConnection = ClientFactory.create(sessionId, connectionConfig.siteKey, connectionConfig.machineId, connectionConfig.t2dServer, null, null, this);
			}
			appConnection.connect();
		}
	}

	/**
	 * Skipped in status 0, which only roomConnect sets, and in status 2. super sets status 0, so
	 * the base run moves to status 3 if no connectResult changes it within 30 s.
	 */
	@Override
	protected void roomConnect() {
		Logger.debug("@@@@@@ T2DConnection roomConnect connectionStatus = " + connectionStatus);
		if (connectionStatus != 0 && connectionStatus != 2) {
			super.roomConnect();
			final String version = "9.8.9999999999";
			final String visitStatus = "";
			publishMessage("roomConnect", new String[] { connectionConfig.siteId, version, visitStatus, "5" }, false);
		}
	}

	/**
	 * super either counts a new outstanding keep-alive or, if one is still unanswered, sets status
	 * 8; the publish then runs only if status is still 5. Example: the first call raises the count
	 * to 1 and publishes; if no remoteKeepAlive arrives, the next call sets 8 and sends nothing,
	 * and the base run reconnects.
	 */
	@Override
	protected void sendKeepAlive() {
		super.sendKeepAlive();
		if (connectionStatus == 5) {
			publishMessage("remoteKeepAlive", new String[] { clientId, connectionConfig.siteKey }, true);
		}
	}

	/**
	 * Called on each scheduler tick. Keep-alives go out when 90 s have passed since
	 * lastStatusTime, which sendKeepAlive refreshes, so a session logged in at 0 s sends at about
	 * 90 s and 180 s.
	 */
	@Override
	public void run() {
		Logger.debug("@@@@@@ T2DConnection run in, connectionStatus: " + connectionStatus);
		if (connectionStatus == 5) {
			if (System.currentTimeMillis() - lastStatusTime >= 90000L) {
				Logger.debug("@@@@@@ T2DConnection t2d connection start send keep alive......");
				sendKeepAlive();
			}
		}
		//防止重复回调
		if (lastConnectStatus != connectionStatus && connectionStatus != 3 && connectionStatus != 7 && connectionStatus != 8 && connectionStatus != 6) {
			onNetWorkConnectStatus(connectionStatus);
			lastConnectStatus = connectionStatus;
		}

		// without network the app connection is dropped; otherwise the base watchdog runs
		int networkType = MyUtil.getNetworkType(GlobalParams.application);
		if (networkType == 0) {
			resetConnection();
		} else {
			super.run();
		}
	}
}
