/*
 * Forwards a non-blank address string to the shared server-info parser under the "flashserver"
 * key; null or blank input is only logged.
 */
package cn.xiaoneng.connection.flash;

import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;

public class FlashServerProxy {

	public static void loadFlashServer(final String message) {
		Logger.debug("GetFlashServerProxy # load # flashServerUrl: " + message);
		if (message != null && message.trim().length() > 0) {
			GlobalParams.serverInfoParser.requestServerAddress(message, "flashserver");
		}
	}
}
