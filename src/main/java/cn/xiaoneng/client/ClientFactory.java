package cn.xiaoneng.client;

import cn.xiaoneng.connection.Connection;

public class ClientFactory {
    /**
     * Returns null when the Connection constructor throws, and the exception is discarded. Callers
     * must check for null.
     */
    public static AppConnection create(String address, String siteId, String userId, String userName, String token, String extra, StatusListener listener) {
        Connection connection = null;

        try {
            connection = new Connection(address, siteId, userId, userName, token, extra, listener);
        } catch (Exception e) {
        }

        return connection;
    }
}
