/*
 * Callbacks for a connection: publish results, connection status changes and incoming message
 * strings.
 */
package cn.xiaoneng.client;

public abstract interface StatusListener {
    public abstract void onPublishResult(boolean success, String message);

    public abstract void onConnectStatus(int status);

    public abstract void onMessage(String message);
}
