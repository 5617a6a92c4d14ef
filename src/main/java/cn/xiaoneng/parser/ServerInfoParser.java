/*
 * A shared instance that holds the address listener and starts one background ServerAddressTask
 * per request. setListener should come before requestServerAddress, because the task reads the
 * listener field when it reports. It also offers a string helper that picks a prefixed part from a
 * split text.
 */
package cn.xiaoneng.parser;

import cn.xiaoneng.util2.Logger;

public class ServerInfoParser
{
  private static ServerInfoParser instance = null;
  public ServerAddressListener listener = null;

  private ServerInfoParser() {
  }
  public static ServerInfoParser getInstance() { if (instance == null)
      instance = new ServerInfoParser();
    return instance; }


  /** Splits the text and returns the last part that starts with the given prefix. */
  public String findByPrefix(String text, String separator, String prefix)
  {
    String str = null;
    if (text != null) {
      // split treats the separator as a regular expression, so "|" or "." must be escaped. E.g.
      // text "a=1;b=2;a=3" with separator ";" and prefix "a=" gives "a=3", and null text gives
      // null.
      String[] parts = text.split(separator);
      int i = parts.length;
      for (int j = 0; j < i; j++) {
        text = parts[j];
        if (text.startsWith(prefix))
          str = text;
      }
    }
    return str;
  }

  public void setListener(ServerAddressListener listener) {
    this.listener = listener;
  }

  public void requestServerAddress(String urlStr, String topNodeOfXml)
  {
    Logger.debug("ServerInfoParser # getServerAddressByHttp # in; urlStr: " + urlStr + "; topNodeOfXml: " + topNodeOfXml);
    // A null or empty url starts nothing, and the listener is never called. Concurrent requests
    // all report to the one listener.
    if ((urlStr != null) && (!"".equals(urlStr)))
      new Thread(new ServerAddressTask(this, urlStr, topNodeOfXml)).start();
  }
}
