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
        GlobalParams.t2dServer = GlobalParams.serverInfoParser.findByPrefix((String)servers.get("t2dmqttserver"), ";", "tcp");
        GlobalParams.tchatServer = GlobalParams.serverInfoParser.findByPrefix((String)servers.get("tchatmqttserver"), ";", "tcp");
        GlobalParams.crmServer = (String)servers.get("crmserver");
        GlobalParams.manageServer = (String)servers.get("manageserver");
        GlobalParams.fileServer = (String)servers.get("fileserver");
        // loginUser must still be set when the lookup answers; it is assigned in requestLogin.
        this.manager.loginUser.t2dServer = GlobalParams.t2dServer;
        this.manager.loginUser.tchatServer = GlobalParams.tchatServer;
        this.manager.loginUser.crmServer = GlobalParams.crmServer;
        this.manager.loginUser.managerServer = GlobalParams.manageServer;
        this.manager.loginUser.fileServer = GlobalParams.fileServer;
        Logger.log("T2DConnectionManager requestLogin getFlashServer, t2d: " + GlobalParams.t2dServer + "; tchat: " + GlobalParams.tchatServer + "; crm: " + GlobalParams.crmServer);
        // Connects only if the manager has not been destroyed in the meantime.
        if(this.manager.connectionInvoke != null) {
            this.manager.connectionInvoke.requestLogin();
        }

    }
}
