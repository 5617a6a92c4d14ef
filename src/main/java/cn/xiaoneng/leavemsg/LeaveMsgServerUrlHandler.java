/*
 * Completes the manage-server lookup started by LeaveMsgManager.getLeaveMsgInfoUrl. For what 10,
 * it parses the flash server XML for the login user's site and stores the result in ClientManager
 * and GlobalParams.manageServer. It then builds the list URL again, which is now non-null, and
 * sends it to the shared list handler.
 */
package cn.xiaoneng.leavemsg;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Logger;

class LeaveMsgServerUrlHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10:
                String flashServerXml = msg.obj.toString();
                // An empty response stops here and leaves manageServer null, so the next load
                // starts another lookup.
                if (flashServerXml == null || (flashServerXml.trim().length() == 0)) {
                    return;
                }
                ClientManager.getInstance().serverInfo = ClientManager.getInstance().fetchServers(GlobalParams.loginUser.siteId, flashServerXml);
                GlobalParams.manageServer = ClientManager.getInstance().serverInfo.manageServer;

                String leaveMsgInfoURL = LeaveMsgManager.getLeaveMsgInfoUrl();
                if (leaveMsgInfoURL != null) {
                    Logger.debug("留言信息", "leaveMsgInfoURL=" + leaveMsgInfoURL);
                    HttpClient.getInstance().sendRequest(new HttpHandlerWrapper(LeaveMsgManager.messageListHandler), leaveMsgInfoURL, LeaveMsgManager.messageListHandler);
                }
                break;

            default:
                break;
        }
    }
}
