package cn.xiaoneng.connection.t2d;

import cn.xiaoneng.parser.ServerAddressListener;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

/**
 * Bridges the server-address lookup back to the manager. An error is reported through
 * onConnectResult, so it uses a connect attempt only when the reason is "10000" or "100079".
 */
class FlashServerCallback implements ServerAddressListener {
    final T2DConnectionManager manager;

    FlashServerCallback(T2DConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(String reason) {
        this.manager.onConnectResult(false, reason);
    }

    @Override
    public void onAddressReceived(Map servers) {
        // The t2d and tchat entries are passed through findByPrefix with ";" and "tcp". The other
        // three values are stored exactly as received.
        GlobalParams.sessionToken = GlobalParams.sqlHelper.findByPrefix((String)servers.get("t2dmqttserver"), ";", "tcp");
        GlobalParams.serverAddress = GlobalParams.sqlHelper.findByPrefix((String)servers.get("tchatmqttserver"), ";", "tcp");
        GlobalParams.appKey = (String)servers.get("crmserver");
        GlobalParams.pushToken = (String)servers.get("manageserver");
        GlobalParams.deviceModel = (String)servers.get("fileserver");
        // loginUser must still be set when the lookup answers; it is assigned in requestLogin.
        this.manager.loginUser.t2dServer = GlobalParams.sessionToken;
        this.manager.loginUser.tchatServer = GlobalParams.serverAddress;
        this.manager.loginUser.crmServer = GlobalParams.appKey;
        this.manager.loginUser.managerServer = GlobalParams.pushToken;
        this.manager.loginUser.fileServer = GlobalParams.deviceModel;
        Logger.log("T2DConnectionManager requestLogin getFlashServer, t2d: " + GlobalParams.sessionToken + "; tchat: " + GlobalParams.serverAddress + "; crm: " + GlobalParams.appKey);
        // Connects only if the manager has not been destroyed in the meantime.
        if(this.manager.connectionInvoke != null) {
            this.manager.connectionInvoke.requestLogin();
        }

    }
}
