/*
 * Builds a system message of type 5 from a server parameter map and turns it into display text.
 * fromParams checks the type and copies the identity fields. For msgtype 3 it also parses the
 * "evaluate" JSON array into evaluateScore, problemId and proposal and sets extraType to 511.
 * getDisplayText then picks a line by extraType, so its output depends on fields that fromParams
 * or other callers fill in. buildRequestChatUrl stands apart and uses the goods fields to produce
 * a chat request URL.
 */
package cn.xiaoneng.message;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.XmlUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Evaluation and system notice message with msgType 5. Unlike its sibling classes, it has no
 * JSON form; getDisplayText gives the text shown for it.
 */
public class EvaluateMessage extends BaseMessage
{
  /**
   * Selects how buildRequestChatUrl builds its result: 2 returns goodsUrl, 1 builds an API URL
   * from itemId, and any other value, including the default 0, yields null.
   */
  public int goodsType = 0;

  public String goodsImage;

  public String goodsPrice;

  public String goodsUrl;
  public String goodsTitle;
  public String goodsDesc;
  public String desc = "";
  public String consultSummary;
  public String imageUrl = "";
  /**
   * Stays 5 when the evaluate array is empty, since only its element at index 0 overwrites the
   * score.
   */
  public int evaluateScore = 5;

  /**
   * -1 means no problem was chosen. Index 1 of the evaluate array sets it when that element's name
   * is "problem" and resets it to -1 when the name is "proposal".
   */
  public int problemId = -1;

  public int goodsCount;
  public String itemId;
  public String sellerName;

  public String proposal = "";

  public String remark = "";

  public String summary = "";
  public String productName;
  public int pageNo;
  public int replyCount;
  public boolean hasEvaluated = false;

  public boolean inviteSent = false;

  /**
   * Returns null instead of throwing, with an error logged, for any of these: a null or empty map,
   * a type other than 5, a missing or non-numeric "type" or "msgtype", or an evaluate array that
   * fails to parse.
   */
  public static EvaluateMessage fromParams(String userid, JSONObject userinfo, long timestamp, Map paramsmap)
  {
    EvaluateMessage message = null;
    try
    {
      message = new EvaluateMessage();
      if ((paramsmap != null) && (paramsmap.size() > 0))
      {
        int msg_type = Integer.valueOf((String)paramsmap.get("type")).intValue();
        if (msg_type == 5)
        {
          message.userId = userid;
          message.timestamp = timestamp;
          message.msgType = msg_type;
          message.msgId = ((String)paramsmap.get("msgid"));
          message.settingId = ((String)paramsmap.get("settingid"));
          message.settingName = ((String)paramsmap.get("settingname"));
          message.sessionId = ((String)paramsmap.get("sessionid"));
          message.textMsg = ((String)paramsmap.get("msg"));

          // Only msgtype 3 carries an evaluation. Its extraType of 511 makes getDisplayText render
          // the result line.
          int code = Integer.valueOf((String)paramsmap.get("msgtype")).intValue();
          if (code == 3) {
            message.extraType = 511;
            String content = (String)paramsmap.get("evaluate");
            Logger.error("MSG_TYPE_SYSTEM_EVALUATE=" + content);
            // Example:
            // [{"value":{"value":4}},{"name":"problem","value":{"value":3}},{"value":"slow"}]
            // gives evaluateScore 4, problemId 3 and proposal "slow". A third element always
            // overwrites any proposal taken from the second.
            JSONArray jsonArray = new JSONArray(content);
            if (jsonArray.length() > 0) {
              JSONObject jsonOPtion = jsonArray.getJSONObject(0);

              message.evaluateScore = jsonOPtion.getJSONObject("value").getInt("value");
            }
            if (jsonArray.length() > 1) {
              JSONObject jsonOPtion = jsonArray.getJSONObject(1);

              String key = jsonOPtion.optString("name");
              if ("proposal".equals(key)) {
                message.problemId = -1;
                message.proposal = jsonOPtion.optString("value");
              }

              if ("problem".equals(key))
              {
                // optInt gives 0 when the nested value is absent, so problemId then becomes 0
                // rather than staying -1.
                message.problemId = jsonOPtion.getJSONObject("value").optInt("value");
              }
            }

            if (jsonArray.length() > 2) {
              JSONObject jsonOPtion = jsonArray.getJSONObject(2);
              message.proposal = jsonOPtion.optString("value");
            }

          }

          // The name falls back in order: externalname, then nickname, then username, each used
          // only while the name so far is null or blank. For example, externalname " " with
          // nickname "kf" gives "kf".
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
          // milliseconds followed by "_kf_icon", which differs on each call.
          String path = (message.userIcon == null) || (message.userIcon.trim().length() == 0) ? System.currentTimeMillis() + "_" + "kf_icon" : message.userIcon.substring(message.userIcon.lastIndexOf("/") + 1);

          // The path is prefixed with the directory that the ClientManager flash server map holds
          // under xn_pic_dir.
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
   * Chooses the text by extraType. The values 50, 51, 53, 511, 56 and 515 each produce a line, and
   * any other value returns an empty string.
   */
  public String getDisplayText()
  {
    StringBuilder sb = new StringBuilder();
    if (this.extraType == 50)
    {
      sb.append("访客已离开，评价邀请未成功");
    }
    else if (this.extraType == 51)
      sb.append("您的评价邀请已成功发出");
    else if (this.extraType == 53)
    {
      sb.append("您的评价已提交！");
    } else if (this.extraType == 511) {
      // For 511 the line is "评价结果：" (evaluation result), then the satisfaction text and ";", then
      // the problem status text with its ";". When proposal is non-blank it ends with a new line
      // holding "建议：" (suggestion) and the proposal.
      String problemText = XmlUtil.getStatusText(this.problemId) + ";";
      if ((problemText == null) || (problemText.trim().length() == 0)) {
        problemText = "";
      }
      String proposalText = "\n建议：" + this.proposal;
      if ((this.proposal == null) || (this.proposal.trim().length() == 0)) {
        proposalText = "";
      }

      String satisfactionText = XmlUtil.getSatisfactionText(this.evaluateScore);
      sb.append("评价结果：" + (satisfactionText + ";" + problemText + proposalText));
    } else if (this.extraType == 56) {
      // The accepted-visitor notice is left out when a chat listener of type 2 is registered, so
      // the result is then empty.
      if ((ClientManager.getInstance().chatListener == null) || (ClientManager.getInstance().chatListener.type != 2)) {
        sb.append("您已经接收访客, 可进行咨询会话");
      }
    }
    else if (this.extraType == 515) {
      sb.append("咨询总结：" + this.consultSummary);
    }
    return sb.toString();
  }

  /**
   * Returns null when goodshost is blank, when the field that the goods type needs is blank, or
   * for a goods type other than 1 or 2. For type 2, goodshost is checked but not used in the
   * result.
   */
  public String buildRequestChatUrl(String siteid, String goodshost, String itemparam)
  {
    String reqchaturl = null;
    try {
      if ((goodshost == null) || (goodshost.trim().length() == 0))
        return null;
      if (this.goodsType == 2) {
        if ((this.goodsUrl == null) || (this.goodsUrl.trim().length() == 0))
          return null;
        reqchaturl = this.goodsUrl;
      }

      if (this.goodsType == 1) {
        if ((this.itemId == null) || (this.itemId.trim().length() == 0))
          return null;
        // Example: goodshost "H", itemId "42" and itemparam "p" give
        // "H/goodsinfo/api.php?siteid=...&itemid=42&itemparam=p&sellerid=...&user_id=...&type=2".
        // Here siteid and user_id come from ClientManager, and sellerid is derived from the siteid
        // argument.
        reqchaturl = goodshost + "/goodsinfo/api.php?" + "siteid=" + ClientManager.getInstance().siteId + "&" + "itemid=" + this.itemId + "&" + "itemparam=" + itemparam + "&" + "sellerid=" + XmlUtil.getSiteIdFromSettingId(siteid) + "&" + "user_id=" + ClientManager.getInstance().uid + "&" + "type=" + 2;
      }
    }
    catch (Exception ex)
    {
      reqchaturl = null;
      Logger.error("Exception ", ex.toString());
    }
    return reqchaturl;
  }
}
