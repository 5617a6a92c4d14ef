/*
 * Represents a plain text chat message of type 1 with a font size, a color and italic, bold and
 * underline flags. The constructor sets the style defaults. fromParams fills a message from a
 * server parameter map, decoding XML entities in the text and taking user details from userinfo.
 * toJson and fromJson convert the message to and from stored JSON; fromJson reads only the keys
 * that are present, so any key toJson left out keeps the constructor default.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

import org.json.JSONObject;

public class StyledTextMessage extends BaseMessage
{
  public int fontSize;
  public String color;
  public boolean italic;
  public boolean bold;
  public boolean underline;

  /**
   * Defaults are size 12, color "0x000000" and no italic, bold or underline; fromJson relies on
   * them for keys missing from the JSON.
   */
  public StyledTextMessage()
  {
    this.msgType = 1;
    this.fontSize = 12;
    this.color = "0x000000";
    this.italic = false;
    this.bold = false;
    this.underline = false;
  }

  /**
   * Identity fields come from the arguments. If the JSON fails to parse, or a key holds a value of
   * the wrong type, the error is logged and the message is returned with the fields read so far,
   * not null. Keys after the failing one are not read.
   */
  public static StyledTextMessage fromJson(String msgid, String userid, String friendid, String sessionid, String json, long timestamp)
  {
    StyledTextMessage message = null;
    try {
      message = new StyledTextMessage();

      message.msgId = msgid;
      message.msgType = 1;
      message.userId = userid;
      message.settingId = friendid;
      message.sessionId = sessionid;
      message.timestamp = timestamp;
      try
      {
        JSONObject jsonObject = new JSONObject(json);

        // Each key is read only when present, because getInt, getString and getBoolean throw on a
        // missing key.
        if (jsonObject.has("sendstatus")) {
          message.sendStatus = jsonObject.getInt("sendstatus");
        }
        if (jsonObject.has("settingname")) {
          message.settingName = jsonObject.getString("settingname");
        }
        if (jsonObject.has("settingicon")) {
          message.settingIcon = jsonObject.getString("settingicon");
        }
        if (jsonObject.has("textmsg")) {
          message.textMsg = jsonObject.getString("textmsg");
        }
        if (jsonObject.has("fontsize")) {
          message.fontSize = jsonObject.getInt("fontsize");
        }
        if (jsonObject.has("color")) {
          message.color = jsonObject.getString("color");
        }
        if (jsonObject.has("italic")) {
          message.italic = jsonObject.getBoolean("italic");
        }
        if (jsonObject.has("bold")) {
          message.bold = jsonObject.getBoolean("bold");
        }
        if (jsonObject.has("underline")) {
          message.underline = jsonObject.getBoolean("underline");
        }
        if (jsonObject.has("uname"))
          message.userName = jsonObject.getString("uname");
        if (jsonObject.has("uicon")) {
          message.userIcon = jsonObject.getString("uicon");
        }
        if (jsonObject.has("uiconlocal")) {
          message.userIconLocal = jsonObject.getString("uiconlocal");
        }
        if (jsonObject.has("usignature"))
          message.userSignature = jsonObject.getString("usignature");
      }
      catch (Exception ex) {
        Logger.error("Exception " + ex.toString());
      }
    }
    catch (Exception ex) {
      message = null;
      Logger.error("Exception " + ex.toString());
    }
    return message;
  }

  /**
   * Returns null for a null or empty map, a type other than 1, a missing or non-numeric type, or a
   * missing msg, which fails in the entity decoding.
   */
  public static StyledTextMessage fromParams(String userid, JSONObject userinfo, long timestamp, Map paramsmap)
  {
    StyledTextMessage message = null;
    try
    {
      message = new StyledTextMessage();
      if ((paramsmap != null) && (paramsmap.size() > 0)) {
        int msg_type = Integer.valueOf((String)paramsmap.get("type")).intValue();
        if (msg_type == 1) {
          message.userId = userid;
          message.timestamp = timestamp;
          message.msgType = msg_type;

          message.msgId = ((String)paramsmap.get("msgid"));

          message.settingId = ((String)paramsmap.get("settingid"));
          message.settingName = ((String)paramsmap.get("settingname"));
          message.sessionId = ((String)paramsmap.get("sessionid"));
          // "&amp;" is decoded first so double-escaped text decodes fully. For example, "&amp;gt;"
          // becomes ">".
          message.textMsg = ((String)paramsmap.get("msg")).replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");

          Logger.debug("收到文本", message.textMsg);
          // Any font size in the map is ignored, so every message built here gets size 12.
          message.fontSize = 12;

          // The color is taken as sent. A map without color sets the field to null, replacing the
          // constructor default, and toJson then leaves the key out.
          message.color = ((String)paramsmap.get("color"));

          // Each flag is true only for a case-insensitive "true", such as "TRUE". A missing key or
          // any other text, such as "1", gives false.
          String italic = (String)paramsmap.get("italic");
          if ((italic != null) && (italic.toLowerCase().equals("true")))
          {
            message.italic = true;
          }
          else {
            message.italic = false;
          }

          String bold = (String)paramsmap.get("bold");
          if ((bold != null) && (bold.toLowerCase().equals("true")))
          {
            message.bold = true;
          }
          else {
            message.bold = false;
          }

          String underline = (String)paramsmap.get("underline");
          if ((underline != null) && (underline.toLowerCase().equals("true")))
          {
            message.underline = true;
          }
          else {
            message.underline = false;
          }

          // The name falls back in order: externalname, then nickname, then username, each used
          // only while the name so far is null or blank. Signature and icon are copied whenever
          // present.
          if (userinfo != null) {
            if (userinfo.has("externalname"))
              message.userName = userinfo.getString("externalname");
            if (((message.userName == null) || (message.userName.trim().length() == 0)) && (userinfo.has("nickname")))
            {
              message.userName = userinfo.getString("nickname");
            }if (((message.userName == null) || (message.userName.trim().length() == 0)) && (userinfo.has("username")))
            {
              message.userName = userinfo.getString("username");
            }if (userinfo.has("signature")) {
              message.userSignature = userinfo.getString("signature");
            }if (userinfo.has("usericon")) {
              message.userIcon = userinfo.getString("usericon");
            }

          }

          // The local file name is the part of the icon URL after the last slash, so
          // ".../a/icon.png" gives "icon.png". Without an icon it is the current time in
          // milliseconds plus "_kf_icon", prefixed below with the xn_pic_dir directory.
          String path = (message.userIcon == null) || (message.userIcon.trim().length() == 0) ? System.currentTimeMillis() + "_" + "kf_icon" : message.userIcon.substring(message.userIcon.lastIndexOf("/") + 1);

          message.userIconLocal = (((String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir")) + path);
        }
        else {
          Logger.error("createChatTextMessage Failed! type invalid");
          message = null;
        }
      }
      else {
        Logger.error("createChatTextMessage Failed! paramsmap invalid");
        message = null;
      }
    } catch (Exception ex) {
      message = null;
      Logger.error("Exception " + ex.toString());
      Logger.error("createChatTextMessage Failed! Exception");
    }
    return message;
  }

  /**
   * Writes the text under "textmsg", the key fromJson reads. Returns null if building the JSON
   * throws, and null fields, such as a missing color, are left out.
   */
  public String toJson()
  {
    String json = null;
    try {
      JSONObject jsonObject = new JSONObject();

      jsonObject.put("sendstatus", this.sendStatus);

      jsonObject.put("msgtype", this.msgType);

      jsonObject.put("uid", this.userId);

      jsonObject.put("uname", this.userName);
      jsonObject.put("usignature", this.userSignature);

      jsonObject.put("uicon", this.userIcon);

      jsonObject.put("uiconlocal", this.userIconLocal);

      jsonObject.put("sessionid", this.sessionId);
      jsonObject.put("settingid", this.settingId);
      jsonObject.put("settingname", this.settingName);
      jsonObject.put("settingicon", this.settingIcon);

      jsonObject.put("textmsg", this.textMsg);
      jsonObject.put("fontsize", this.fontSize);
      jsonObject.put("color", this.color);
      jsonObject.put("italic", this.italic);
      jsonObject.put("bold", this.bold);
      jsonObject.put("underline", this.underline);

      json = jsonObject.toString();
    } catch (Exception ex) {
      json = null;
      Logger.error("Exception " + ex.toString());
    }
    return json;
  }
}
