/*
 * Represents a link card chat message of type 7 with a title, description, image and URL.
 * fromParams builds it from a server parameter map, decoding XML entities in the card fields and
 * filling user details from a userinfo object. toJson stores the message as JSON, and fromJson
 * restores it while taking the identity fields from its arguments rather than from the JSON. Both
 * builders return null on bad input, except where a nested try keeps a partly filled message.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Link card message with msgType 7. toJson writes the same keys ("title", "desc", "image",
 * "url", "msg", ...) that fromJson reads, so renaming a key on one side must be mirrored on the
 * other.
 */
public class LinkMessage extends BaseMessage
{
  /**
   * The four card fields start as "", so a message made by the constructor alone serializes them
   * as empty strings.
   */
  public String imageUrl = "";
  public String url = "";
  public String desc = "";
  public String title = "";

  public LinkMessage()
  {
    this.msgType = 7;
  }

  /**
   * Rebuilds a message from JSON produced by toJson. If the JSON fails to parse, the error is
   * logged and the identity fields set above are kept, so the result is a partly filled message,
   * not null. Missing keys give "" through optString and 0 through optInt.
   */
  public static LinkMessage fromJson(String msgid, String userid, String friendid, String sessionid, String json, long timestamp)
  {
    LinkMessage message = null;
    try
    {
      message = new LinkMessage();

      message.msgId = msgid;
      message.msgType = 7;
      message.userId = userid;
      message.settingId = friendid;
      message.sessionId = sessionid;
      message.timestamp = timestamp;
      // fromJson always marks the restored message as failed, while fromParams copies its
      // isLastMessage argument into the same flag.
      message.isFailed = true;
      try
      {
        JSONObject jsonObject = new JSONObject(json);

        // toJson leaves out keys whose field is null, so those fields come back here as "", or as
        // 0 for sendstatus.
        message.sendStatus = jsonObject.optInt("sendstatus");
        message.settingName = jsonObject.optString("settingname");
        message.settingIcon = jsonObject.optString("settingicon");

        message.title = jsonObject.optString("title");
        message.desc = jsonObject.optString("desc");
        message.imageUrl = jsonObject.optString("image");
        message.url = jsonObject.optString("url");
        message.textMsg = jsonObject.optString("msg");
        message.userName = jsonObject.optString("uname");
        message.userIcon = jsonObject.optString("uicon");
        message.userIconLocal = jsonObject.optString("uiconlocal");
        message.userSignature = jsonObject.optString("usignature");
      } catch (Exception ex) {
        Logger.error("Exception " + ex.toString());
      }
    } catch (Exception ex) {
      message = null;
      Logger.error("Exception " + ex.toString());
    }
    return message;
  }

  /**
   * Returns null for a null or empty map, a type other than 7, a missing or non-numeric type, or a
   * missing desc, image or url, since the entity decoding calls replace on each of them. A missing
   * title only leaves title as "".
   */
  public static LinkMessage fromParams(String userid, JSONObject userinfo, long timestamp, Map paramsmap, boolean isLastMessage)
  {
    LinkMessage message = null;
    try
    {
      message = new LinkMessage();
      if ((paramsmap != null) && (paramsmap.size() > 0))
      {
        Logger.debug("richtext_paramsmap=" + paramsmap);
        int msg_type = Integer.valueOf((String)paramsmap.get("type")).intValue();
        if (msg_type == 7)
        {
          message.isFailed = isLastMessage;
          message.userId = userid;
          message.timestamp = timestamp;
          message.msgType = msg_type;
          message.msgId = ((String)paramsmap.get("msgid"));
          // settingid is copied only when the key is present, so a map without it leaves settingId
          // unassigned here.
          if (paramsmap.containsKey("settingid")) {
            message.settingId = ((String)paramsmap.get("settingid"));
          }
          message.settingName = ((String)paramsmap.get("settingname"));
          message.sessionId = ((String)paramsmap.get("sessionid"));

          // "&amp;" is decoded first, so a double-escaped entity decodes fully. For example,
          // "a&amp;lt;b" becomes "a&lt;b" and then "a<b".
          message.desc = ((String)paramsmap.get("desc")).replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
          message.imageUrl = ((String)paramsmap.get("image")).replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
          message.url = ((String)paramsmap.get("url")).replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");

          // The text shown for a link message is its decoded description.
          message.textMsg = message.desc;
          try {
            message.title = ((String)paramsmap.get("title")).replace("&amp;", "&").replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
          } catch (Exception ex) {
            message.title = "";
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
          String path = "";
          // A failure while deriving the local icon path only sets userIconLocal to "" and keeps
          // the message, unlike the other message types, which return null.
          try {
            if ((message.userIcon != null) && (message.userIcon.trim().length() != 0))
              path = message.userIcon.substring(message.userIcon.lastIndexOf("/") + 1);
            else {
              path = System.currentTimeMillis() + "_" + "kf_icon";
            }
            message.userIconLocal = (((String)ClientManager.getInstance().loadFlashServerMap().get("xn_pic_dir")) + path);
          } catch (Exception ex) {
            message.userIconLocal = "";
            ex.printStackTrace();
          }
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
   * Returns null if building the JSON throws. Null fields are left out of the output, because
   * JSONObject.put removes a key when given a null value.
   */
  public String toJson()
  {
    String json = null;
    try {
      JSONObject jsonObject = new JSONObject();

      jsonObject.put("sendstatus", this.sendStatus);

      // msgtype, uid and sessionid are written, but fromJson takes the type, user and session from
      // its arguments instead.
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

      jsonObject.put("msg", this.textMsg);
      jsonObject.put("desc", this.desc);
      jsonObject.put("image", this.imageUrl);
      jsonObject.put("url", this.url);
      jsonObject.put("title", this.title);

      json = jsonObject.toString();
    } catch (Exception ex) {
      json = null;
      Logger.error("Exception " + ex.toString());
    }
    return json;
  }
}
