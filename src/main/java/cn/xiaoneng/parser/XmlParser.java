/*
 * Reads an XML stream with Android's pull parser into a flat map from tag name to element text. It
 * skips the given top node and closes the stream when done, and is used on HTTP reply bodies by
 * ServerAddressTask.
 */
package cn.xiaoneng.parser;

import android.util.Xml;

import cn.xiaoneng.util2.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser
{
  public static Map parseXmlToMap(InputStream inputStream, String topNodeOfXml)
  {
    Logger.debug("XmlParser # readXmlToMap # inputStream: " + inputStream + "; topNodeOfXml: " + topNodeOfXml);
    Map map = null;
    // Returns null for a null stream or a null or empty top node. Otherwise it returns a map,
    // possibly partial, even after a parse error.
    if ((inputStream != null) && (topNodeOfXml != null) && (!"".equals(topNodeOfXml)))
    {
      map = new HashMap();

      XmlPullParser xmlPullParser = Xml.newPullParser();
      try {
        xmlPullParser.setInput(inputStream, "UTF-8");
        int event = xmlPullParser.getEventType();

        // 1 = END_DOCUMENT, 2 = START_TAG
        while (event != 1) {
          switch (event) {
          case 2:
            // For <s><a>x</a><b>y</b></s> with top node "s", the result is {a=x, b=y}. A repeated
            // tag keeps its last text, and an element with child elements makes nextText throw,
            // ending the loop with the map filled so far.
            if (!topNodeOfXml.equals(xmlPullParser.getName()))
              map.put(xmlPullParser.getName(), xmlPullParser.nextText());
            break;
          }

          event = xmlPullParser.next();
        }
      } catch (XmlPullParserException xmlPullParserException) {
        xmlPullParserException.printStackTrace();
      } catch (IOException ioException) {
        ioException.printStackTrace();
      } finally {
        try {
          // The caller's stream is closed here, so it cannot be read again afterwards.
          if (inputStream != null)
            inputStream.close();
        } catch (IOException closeException) {
          closeException.printStackTrace();
        }
      }
    }

    return map;
  }
}
