package cn.xiaoneng.client;

import cn.xiaoneng.connection.MqttConnection;

public class ClientFactory {
    /**
     * Returns null when the MqttConnection constructor throws, and the exception is discarded. Callers
     * must check for null.
     */
    public static AppConnection create(String sessionId, String siteKey, String machineId, String serverAddress, String token, String extra, StatusListener listener) {
        MqttConnection connection = null;

        try {
            connection = new MqttConnection(sessionId, siteKey, machineId, serverAddress, token, extra, listener);
        } catch (Exception e) {
        }

        return connection;
    }
}
