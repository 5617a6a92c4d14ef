/*
 * Represents a voice chat message of type 6 that carries remote source and MP3 URLs, a local .amr
 * path, a length and a file size. fromParams builds it from a server parameter map, deriving the
 * local audio path from msgId and the local icon path from the user's icon URL. toJson stores the
 * message, and fromJson restores it from stored JSON, keeping the null or 0 constructor defaults
 * for any absent key. Both local paths are built from directories read from the ClientManager
 * flash server map.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

import org.json.JSONObject;

public class VoiceMessage extends BaseMessage
{
  public String voiceName;
  public String voiceType;
  public String voiceUrl;
  public String voiceMp3Url;
  public String voiceLocalPath;
  public int voiceLength;
  public String fileSize;

  /**
   * All voice fields start as null and the length as 0; fromJson leaves these in place for any key
   * the stored JSON lacks.
   */
  public VoiceMessage()
  {
    this.msgType = 6;

    this.voiceName = null;
    this.voiceType = null;
    this.voiceUrl = null;
    this.voiceMp3Url = null;
    this.voiceLocalPath = null;
    this.voiceLength = 0;
    this.fileSize = null;
  }

  /**
   * Identity fields come from the arguments. A JSON parse error, or a key holding a value of the
   * wrong type, is logged, and the message is returned with the fields read so far rather than
   * null.
   */
  public static VoiceMessage fromJson(String msgid, String fromuid, String friendid, String sessionid, String json, long timestamp)
  {
    VoiceMessage message = null;
    try {
      message = new VoiceMessage();

      message.msgId = msgid;

      message.msgType = 6;

      message.userId = fromuid;
      message.settingId = friendid;
      message.sessionId = sessionid;
      message.timestamp = timestamp;
      try
      {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("sendstatus"))
          message.sendStatus = jsonObject.getInt("sendstatus");
        if (jsonObject.has("settingname")) {
          message.settingName = jsonObject.getString("settingname");
        }
        if (jsonObject.has("settingicon")) {
          message.settingIcon = jsonObject.getString("settingicon");
        }
        if (jsonObject.has("textmsg")) {
          message.textMsg = jsonObject.getString("textmsg");
        }
        if (jsonObject.has("voicename")) {
          message.voiceName = jsonObject.getString("voicename");
        }
        if (jsonObject.has("voicetype")) {
          message.voiceType = jsonObject.getString("voicetype");
        }

        if (jsonObject.has("voicelocal")) {
          message.voiceLocalPath = jsonObject.getString("voicelocal");
        }
        if (jsonObject.has("voiceurl")) {
          message.voiceUrl = jsonObject.getString("voiceurl");
        }
        if (jsonObject.has("voicemp3")) {
          message.voiceMp3Url = jsonObject.getString("voicemp3");
        }

        if (jsonObject.has("filesize")) {
          message.fileSize = jsonObject.getString("filesize");
        }
        // voicelength is stored as a number by toJson, so getInt reads it back directly.
        if (jsonObject.has("voicelength")) {
          message.voiceLength = jsonObject.getInt("voicelength");
        }
        if (jsonObject.has("uname")) {
          message.userName = jsonObject.getString("uname");
        }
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
    } catch (Exception ex) {
      message = null;
      Logger.error("Exception " + ex.toString());
    }
    return message;
  }

  /**
   * Returns null for a null or empty map, a type other than 6, a missing or non-numeric type, or a
   * missing sourceurl or url, which fail when their "&amp;" is decoded.
   */
  public static VoiceMessage fromParams(String userid, JSONObject userinfo, long timestamp, Map paramsmap)
  {
    VoiceMessage message = null;
    try
    {
      message = new VoiceMessage();
      if ((paramsmap != null) && (paramsmap.size() > 0))
      {
        int msg_type = Integer.valueOf((String)paramsmap.get("type")).intValue();
        if (msg_type == 6) {
          message.userId = userid;
          message.timestamp = timestamp;
          message.msgType = msg_type;
          message.msgId = ((String)paramsmap.get("msgid"));

          message.settingId = ((String)paramsmap.get("settingid"));
          message.settingName = ((String)paramsmap.get("settingname"));
          message.sessionId = ((String)paramsmap.get("sessionid"));

          // msg is copied only when it is non-blank; otherwise textMsg is left as the constructor
          // set it.
          if ((paramsmap.get("msg") != null) && (((String)paramsmap.get("msg")).trim().length() != 0))
          {
            message.textMsg = ((String)paramsmap.get("msg"));
          }

          // A missing or non-numeric length, such as "3s", gives 0 rather than failing the
          // message, while "12" gives 12.
          String voicelength = (String)paramsmap.get("length");
          if (voicelength == null) {
            message.voiceLength = 0;
          } else {
            try {
              message.voiceLength = Integer.parseInt(voicelength);
            } catch (Exception ex) {
              message.voiceLength = 0;
            }
          }

          // Only "&amp;" is decoded in the URLs, unlike the full entity decoding in the other
          // message types.
          message.voiceUrl = ((String)paramsmap.get("sourceurl")).replace("&amp;", "&");
          message.voiceMp3Url = ((String)paramsmap.get("url")).replace("&amp;", "&");

          // extension and size are copied as sent and are null when their keys are missing.
          message.voiceType = ((String)paramsmap.get("extension"));
          message.fileSize = ((String)paramsmap.get("size"));

          // Example: with msgId "ab/cd" the path is the xn_audio_dir value followed by "cd.amr".
          // The .amr suffix is fixed, whatever the extension key holds.
          message.voiceLocalPath = (((String)ClientManager.getInstance().loadFlashServerMap().get("xn_audio_dir")) + fileNameOf(message.msgId) + ".amr");

          Logger.debug("接收到语音消息", "result.voiceurl=" + message.voiceUrl);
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

          // The local icon file name is the text after the last slash of the icon URL. Without an
          // icon it is the current time in milliseconds plus "_kf_icon".
          String path = (message.userIcon == null) || (message.userIcon.trim().length() == 0) ? System.currentTimeMillis() + "_" + "kf_icon" : message.userIcon.substring(message.userIcon.lastIndexOf("/") + 1);

          message.userIconLocal = (((String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir")) + path);
        } else {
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
   * Keeps the text after whichever of the last slash or last backslash comes later, so "a/b\c"
   * gives "c", and a name with neither is returned whole. A null name becomes the text "null"
   * through String.valueOf.
   */
  private static String fileNameOf(String name)
  {
    String s = String.valueOf(name);
    return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('\\')) + 1);
  }

  /**
   * Unlike the other types, it also writes msgid, which fromJson does not read. Null fields are
   * left out, and the result is null if building the JSON throws.
   */
  public String toJson()
  {
    String json = null;
    try {
      JSONObject jsonObject = new JSONObject();

      jsonObject.put("msgid", this.msgId);
      jsonObject.put("sendstatus", this.sendStatus);

      jsonObject.put("msgtype", this.msgType);

      jsonObject.put("uid", this.userId);

      jsonObject.put("uname", this.userName);

      jsonObject.put("uicon", this.userIcon);
      jsonObject.put("uiconlocal", this.userIconLocal);

      jsonObject.put("usignature", this.userSignature);

      jsonObject.put("textmsg", this.textMsg);

      jsonObject.put("sessionid", this.sessionId);
      jsonObject.put("settingid", this.settingId);
      jsonObject.put("settingname", this.settingName);
      jsonObject.put("settingicon", this.settingIcon);

      jsonObject.put("voicename", this.voiceName);
      jsonObject.put("voicetype", this.voiceType);

      jsonObject.put("voiceurl", this.voiceUrl);
      jsonObject.put("voicemp3", this.voiceMp3Url);

      jsonObject.put("voicelocal", this.voiceLocalPath);
      jsonObject.put("voicelength", this.voiceLength);

      jsonObject.put("filesize", this.fileSize);

      json = jsonObject.toString();
    } catch (Exception ex) {
      json = null;
      Logger.error("Exception " + ex.toString());
    }
    return json;
  }
}
