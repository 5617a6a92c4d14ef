/*
 * Fetches a server address over HTTP on its own thread and reports to the owner's listener.
 * ServerInfoParser.requestServerAddress starts it. Each attempt opens a fresh connection, reads
 * the whole body, and either recognises a "no address" marker or hands the bytes to XmlParser,
 * which maps every tag under topNode to its text. The listener field is read at report time, so it
 * should be set on the owner before the reply arrives.
 */
package cn.xiaoneng.parser;

import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class ServerAddressTask
  implements Runnable
{
  private final String url;
  private final String topNode;
  final ServerInfoParser owner;

  ServerAddressTask(ServerInfoParser owner, String url, String topNode)
  {
    this.owner = owner;
    this.url = url;
    this.topNode = topNode;
  }

  public void run()
  {
    HttpURLConnection connection = null;

    InputStream input = null;

    ByteArrayOutputStream output = null;

    ByteArrayInputStream byteInput = null;

    Map addressMap = new HashMap();
    // Attempt counter with two exits. Three "no address" replies in a row end with 100079 (i goes
    // 3→2→1→0). An exception seen while i is already 0 ends with 10000, which is the fourth
    // exception when nothing else intervenes. A status other than 200 and a reply that gives no
    // map count as exceptions.
    int i = 3;
    while (i >= 0)
      try {
        Logger.debug("ServerInfoParser # getServerAddressByHttp # start connect flashserver; reconnectCount: " + i);
        connection = (HttpURLConnection)new URL(this.url).openConnection();
        // Ten seconds each for connecting and reading, so a single stalled attempt can take about
        // twenty seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("GET");
        input = connection.getInputStream();
        output = new ByteArrayOutputStream();

        // For statuses of 400 and above, getInputStream already throws, so those replies reach the
        // catch before this test.
        if (connection.getResponseCode() == 200)
        {
          byte[] buffer = new byte[1024];
          int read = -1;
          while ((read = input.read(buffer)) != -1)
          {
            output.write(buffer, 0, read);
          }
          buffer = output.toByteArray();
          // Decoded with the platform default charset. The XML parse below works on the raw bytes
          // instead.
          String response = new String(buffer);
          // the server answers with one of these markers when it has no address
          if ((response.contains("im_onGetFlashServer('cannot get data', '-1')")) || (response.contains("im_onGetFlashServer('-1')"))) {
            // The retry follows at once, with no pause between attempts.
            i--;
            if (i <= 0)
            {
              Logger.debug("ServerInfoParser # getServerAddressByHttp # start connect flashserver failure, errorID: 100079");
              this.owner.listener.onError("100079");
              return;
            }
          }
          else {
            byteInput = new ByteArrayInputStream(buffer);
            // XmlParser returns null only when topNode is null or empty. Such a task therefore
            // never succeeds and ends through the exception path.
            addressMap = XmlParser.parseXmlToMap(byteInput, this.topNode);
            this.owner.listener.onAddressReceived(addressMap);
            if (addressMap != null) {
              GlobalParams.isDebug = true;
              Logger.debug("ServerInfoParser # getServerAddressByHttp # start connect flashserver successfully");
              return; }
            throw new IOException("no " + this.topNode + " in the reply");
          }
        } else {
          throw new IOException("response code " + connection.getResponseCode());
        } } catch (Exception exception) { if (i <= 0) {
          Logger.debug("ServerInfoParser # getServerAddressByHttp # start connect flashserver failure, errorID: 10000");
          this.owner.listener.onError("10000");
          return; }
        i--;
      } finally {
        try {
          if (input != null)
            input.close();
          if (output != null)
            output.close();
          if (byteInput != null)
            byteInput.close();
          if (connection != null)
            connection.disconnect();
        } catch (Exception closeException) {
          closeException.printStackTrace();
        }
      }
  }
}
