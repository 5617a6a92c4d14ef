/*
 * Holds host, port, token, heartbeat, connect timeout and retry interval for one connection; each
 * setter stores its value as given, and CustomerUser keeps one instance through setConnectionInfo.
 */
package cn.xiaoneng.model.entity;

public class ConnectionInfo {
	private String host;

	private int port;

	private String token;

	private int heartbeat;

	private int connectTimeout;

	private int retryInterval;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}
}
