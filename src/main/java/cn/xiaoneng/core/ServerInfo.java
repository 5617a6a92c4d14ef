/*
 * Holds one site's server addresses from the flash-server reply, together with result and
 * updateTime, which record whether they were accepted. validate stamps updateTime only for result
 * 0 or 1. Since result starts at 1, a fresh instance is accepted, while result 2 leaves updateTime
 * at 0.
 */
package cn.xiaoneng.core;

/**
 * Server addresses of one site from the flash-server reply (ClientManager.parseServerMap).
 */
public class ServerInfo {
    public int result = 1;
    public String t2dStatus = null;
    public String tchatGoUrl = null;
    public String fileServer = null;
    public String manageServer = null;
    public String trailServer = null;
    public String imMqttServer = null;
    public String t2dMqttServer = null;
    public String tchatMqttServer = null;
    public String imServer2 = null;
    public String t2dServer2 = null;
    public String tchatServer2 = null;
    public String agentServer = null;
    public String history = null;
    public String coopUrl = null;
    /**
     * When the addresses were accepted; 0 until validate() accepts them.
     */
    public long updateTime = 0L;

    /**
     * Accepts the addresses, stamping updateTime, when result is 0 or 1.
     */
    public void validate() {
        if (result == 0 || result == 1) {
            updateTime = System.currentTimeMillis();
        }
    }
}
