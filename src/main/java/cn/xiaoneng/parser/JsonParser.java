/*
 * Turns JSON text from the server into entity objects, a login user and a name map.
 * parseCustomerUserInfo hands its nested "enterinfo" to parseEnterpriseInfo, which passes
 * "system_url" on to parseSystemUrlInfo. It also hands "usersetting" to parseUserSettingInfo, and
 * parseGuestUserInfo uses parseUserTrailInfo. Members are read through optValue, which gives null
 * for absent or JSON-null members, and intOrZero or longOrZero turn that null into 0. Every parser
 * returns null for null or empty text, and when parsing throws, it prints the trace and returns
 * whatever it had filled in so far.
 */
package cn.xiaoneng.parser;

import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.model.entity.ConnectionInfo;
import cn.xiaoneng.model.entity.DetailInfo;
import cn.xiaoneng.model.entity.UserDetail;
import cn.xiaoneng.model.entity.UserTrailInfo;
import cn.xiaoneng.model.LoginUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
  /**
   * An absent number and a real 0 look the same to callers.
   */
  private static int intOrZero(Integer num)
  {
    return num == null ? 0 : num.intValue();
  }

  /**
   * Takes Number so that both Integer and Long values from JSONObject convert, e.g. a millisecond
   * timestamp too large for int arrives as Long and still yields its long value.
   */
  private static long longOrZero(Number longVal) {
    return longVal == null ? 0L : longVal.longValue();
  }

  public static CustomerUser parseCustomerUserInfo(String jsonStr) {
    Logger.debug("JsonParser # getCustomerUserInfo # jsonStr: " + jsonStr);
    CustomerUser customerUser = null;
    // The empty check does not trim, so "   " passes it, fails in the JSONObject constructor and
    // returns a CustomerUser with no fields set.
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      customerUser = new CustomerUser();
      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        // The raw text is stored only after it has parsed as an object.
        customerUser.setRawJson(jsonStr);
        customerUser.setUserId((String)optValue(jsonObject, "userid"));
        customerUser.setUserName((String)optValue(jsonObject, "username"));
        customerUser.setCustomerName((String)optValue(jsonObject, "nickname"));
        customerUser.setExternalName((String)optValue(jsonObject, "externalname"));
        customerUser.setUserIcon((String)optValue(jsonObject, "usericon"));
        // The casts expect the JSON types to match. A quoted "25" for age fails the Integer cast
        // with ClassCastException, which the JSONException handler does not catch, so it leaves
        // this method.
        customerUser.setAge(intOrZero((Integer)optValue(jsonObject, "age")));
        customerUser.setSex(intOrZero((Integer)optValue(jsonObject, "sex")));
        customerUser.setGroupName((String)optValue(jsonObject, "groupname"));
        customerUser.setStatus(intOrZero((Integer)optValue(jsonObject, "status")));
        customerUser.setLevel(intOrZero((Integer)optValue(jsonObject, "level")));
        customerUser.setRanks((String)optValue(jsonObject, "ranks"));

        Object enterpriseInfo = optValue(jsonObject, "enterinfo");
        if (enterpriseInfo != null) {
          // The nested value is printed back to text and parsed again by the sub-parser. This
          // works both for an object member and for a string member holding JSON.
          customerUser.setDetail(parseEnterpriseInfo(enterpriseInfo.toString()));
        }
        
        Object connectionInfo = optValue(jsonObject, "usersetting");
        if (connectionInfo != null)
          customerUser.setConnectionInfo(parseUserSettingInfo(connectionInfo.toString()));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    return customerUser;
  }

  public static LoginUser parseLoginUser(String jsonStr, String key)
  {
    LoginUser user = null;
    Logger.debug("JsonParser # getLoginUser # jsonStr: " + jsonStr);
    // Unlike the other parsers, this check trims, so blank text returns null here.
    if ((jsonStr != null) && (jsonStr.trim().length() > 0))
    {
      user = new LoginUser();

      try
      {
        JSONObject rootObject = new JSONObject(jsonStr);
        // A root without the key returns null, while a root that fails to parse returns an empty
        // LoginUser.
        if (rootObject.has(key))
        {
          jsonStr = rootObject.getString(key);
          JSONObject userObject = new JSONObject(jsonStr);
          // getString throws on a missing member, so fields after the first missing one stay unset
          // and the partly filled user is still returned. isremember uses optInt and becomes 0
          // when absent.
          user.pureUserId = userObject.getString("pureuserid");
          user.password = userObject.getString("pwd");
          user.userToken = userObject.getString("usertoken");
          user.loginTime = userObject.getString("logintime");
          user.userIcon = userObject.getString("usericon");
          user.isRemember = userObject.optInt("isremember");

          // The server block arrives as a string and is parsed a second time. A missing "server"
          // member throws here, leaving the server fields unset.
          jsonStr = userObject.getString("server");
          if ((jsonStr != null) && (jsonStr.trim().length() > 0))
          {
            JSONObject serverObject = new JSONObject(jsonStr);
            user.managerServer = serverObject.getString("managerserver");
            user.t2dServer = serverObject.getString("t2dserver");
            user.tchatServer = serverObject.getString("tchatserver");
            user.fileServer = serverObject.getString("fileserver");
            user.crmServer = serverObject.getString("crmserver");
          }
        }
        else
        {
          return null;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    return user;
  }

  /**
   * has and isNull together turn JSONObject.NULL into Java null, so the casts and null checks in
   * callers never see the NULL sentinel.
   */
  private static Object optValue(JSONObject jsonObject, String val) {
    Object obj = null;
    if ((jsonObject != null) && (jsonObject.has(val)) && (!jsonObject.isNull(val)))
      obj = jsonObject.opt(val);
    return obj;
  }

  /**
   * Same contract as the other parsers. A present, non-empty "usertrail" fills three more fields
   * from its province, city and source members.
   */
  public static ChatConfig parseGuestUserInfo(String jsonStr)
  {
    Logger.debug("JsonParser # getGuestUserInfo # jsonStr: " + jsonStr);
    ChatConfig config = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      config = new ChatConfig();

      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        config.setRawJson(jsonStr);
        config.setUserId((String)optValue(jsonObject, "userid"));
        config.setUserName((String)optValue(jsonObject, "username"));
        config.setUserType((String)optValue(jsonObject, "usertype"));
        config.setAge(intOrZero((Integer)optValue(jsonObject, "age")));
        config.setSex(intOrZero((Integer)optValue(jsonObject, "sex")));
        config.setStatus(intOrZero((Integer)optValue(jsonObject, "status")));
        config.setLevel(intOrZero((Integer)optValue(jsonObject, "level")));
        // Cast to Number rather than Integer, because a large timestamp is stored as Long.
        config.setUpdateRecentTime(longOrZero((Number)optValue(jsonObject, "updaterecenttime")));
        config.setIsReport(intOrZero((Integer)optValue(jsonObject, "isreport")));
        config.setStatus(intOrZero((Integer)optValue(jsonObject, "status")));
        config.setLevel(intOrZero((Integer)optValue(jsonObject, "level")));

        Object objUserTrailInfo = optValue(jsonObject, "usertrail");
        // parseUserTrailInfo returns null only for null or empty text, so this check guarantees
        // the getters below run on a real object.
        if (objUserTrailInfo != null && !"".equals(objUserTrailInfo.toString()))
        {
          UserTrailInfo userTrailInfo = parseUserTrailInfo(objUserTrailInfo.toString());
          config.setProvince(userTrailInfo.getProvince());
          config.setCity(userTrailInfo.getCity());
          config.setAccountId(userTrailInfo.getSource());
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }

    return config;
  }

  /**
   * Reads only "system_url". When that member is absent, the detail is returned with no info set.
   */
  public static UserDetail parseEnterpriseInfo(String jsonStr)
  {
    Logger.debug("JsonParser # getEnterprizeInfo # jsonStr: " + jsonStr);
    UserDetail detail = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      detail = new UserDetail();
      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        Object systemUrl = optValue(jsonObject, "system_url");
        if (systemUrl != null)
          detail.setInfo(parseSystemUrlInfo(systemUrl.toString()));
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return detail;
  }

  /**
   * Each of the six URLs is read independently, and a missing one stays null.
   */
  public static DetailInfo parseSystemUrlInfo(String jsonStr)
  {
    Logger.debug("JsonParser # getSystemUrlInfo # jsonStr: " + jsonStr);
    DetailInfo info = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      info = new DetailInfo();

      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        info.setUntreatedLeaveMsgNumUrl((String)optValue(jsonObject, "get_untreated_leavemsg_num"));
        info.setChatSummaryUrl((String)optValue(jsonObject, "get_chat_summary"));
        info.setSubmitChatSummaryUrl((String)optValue(jsonObject, "submit_chat_summary"));
        info.setCustomSmileUrl((String)optValue(jsonObject, "custom_smile"));
        info.setFastReplyUrl((String)optValue(jsonObject, "get_fast_reply"));
        info.setVisitorSourceUrl((String)optValue(jsonObject, "get_visitor_source"));
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return info;
  }

  /**
   * Each setter takes the member named beside it, e.g. the port comes from "lastReceiveMsgType"
   * and the heartbeat from "forceOpenWindow". A missing number becomes 0.
   */
  public static ConnectionInfo parseUserSettingInfo(String jsonStr)
  {
    Logger.debug("JsonParser # getUserSettingInfo # jsonStr: " + jsonStr);
    ConnectionInfo connectionInfo = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      connectionInfo = new ConnectionInfo();
      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        connectionInfo.setHost((String)optValue(jsonObject, "shut"));
        connectionInfo.setToken((String)optValue(jsonObject, "cut"));
        connectionInfo.setRetryInterval(intOrZero((Integer)optValue(jsonObject, "audioOn")));
        connectionInfo.setHeartbeat(intOrZero((Integer)optValue(jsonObject, "forceOpenWindow")));
        connectionInfo.setPort(intOrZero((Integer)optValue(jsonObject, "lastReceiveMsgType")));
        connectionInfo.setConnectTimeout(intOrZero((Integer)optValue(jsonObject, "tip")));
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return connectionInfo;
  }

  /**
   * Returns a one-entry map from userid to u_name. A root without "user" gives null, and a missing
   * userid puts a null key, which HashMap accepts.
   */
  public static HashMap parseGuestUserCrmName(String jsonStr)
  {
    Logger.debug("JsonParser # getGuestUserCrmName # jsonStr: " + jsonStr);
    HashMap map = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      map = new HashMap<>();

      try {
        JSONObject rootObject = new JSONObject(jsonStr);
        if (rootObject.has("user"))
        {
          jsonStr = rootObject.getString("user");
          JSONObject userObject = new JSONObject(jsonStr);
          map.put((String)optValue(userObject, "userid"), (String)optValue(userObject, "u_name"));
        }
        else
        {
          return null;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }

    return map;
  }

  /**
   * Returns null for null or empty text, otherwise a trail object whose missing members are null.
   */
  private static UserTrailInfo parseUserTrailInfo(String jsonStr)
  {
    Logger.debug("JsonParser # getUserTrailInfo # jsonStr: " + jsonStr);
    UserTrailInfo info = null;
    if ((jsonStr != null) && (!"".equals(jsonStr))) {
      info = new UserTrailInfo();

      try {
        JSONObject jsonObject = new JSONObject(jsonStr);
        info.setProvince((String)optValue(jsonObject, "province"));
        info.setCity((String)optValue(jsonObject, "city"));
        info.setSource((String)optValue(jsonObject, "source"));
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return info;
  }
}
