/*
 * Runs the agent-side T2D connection as a lazily created singleton that takes callbacks from its
 * own T2DConnection, filters them, and forwards them to one registered ChatEventListener. Login
 * starts in requestLogin, which takes GlobalParams.loginUser and then either logs in at once with
 * cached server addresses or fetches new ones through FlashServerProxy. In that second case
 * FlashServerCallback stores the addresses and then calls connectionInvoke.requestLogin. Connect
 * failures feed back through onConnectResult, which spends GlobalParams.flashServerTriesLeft and
 * may fetch again. Register the listener before connecting, because almost every callback is
 * dropped while viewListener is null. destroy clears the singleton, so the next getInstance builds
 * a fresh manager.
 */
package cn.xiaoneng.connection.t2d;

import cn.xiaoneng.client.ChatEventListener;
import cn.xiaoneng.client.MessageListener;
import cn.xiaoneng.client.SessionController;
import cn.xiaoneng.connection.flash.FlashServerProxy;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.model.entity.CustomerUser;
import cn.xiaoneng.parser.JsonParser;
import cn.xiaoneng.parser.ServerInfoParser;
import cn.xiaoneng.util2.TransferData;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class T2DConnectionManager implements MessageListener {
   /**
    * Created by the first getInstance call and set back to null by destroy.
    */
   private static T2DConnectionManager instance = null;
   /**
    * Set only by registerT2DConnectionCallback and cleared by destroy; callbacks arriving while it
    * is null are logged and discarded, apart from the clock offset in onUserCode.
    */
   private ChatEventListener viewListener;
   /**
    * Package-private so FlashServerCallback can start the login after the addresses arrive; null
    * after destroy, so the forwarding methods become no-ops.
    */
   SessionController connectionInvoke = null;
   LoginUser loginUser = null;
   /**
    * -1 means no RECENTS list has been accepted yet; onUserList uses it to drop lists that carry
    * an older send key.
    */
   private int recentSendKey = -1;
   /**
    * Maps a guest user id to its parsed ChatConfig; getRecentUsers exposes its values.
    */
   private Map recentUsers = new HashMap();


   /**
    * The T2DConnection gets this manager as its MessageListener, so every connection event comes
    * back through the overrides below.
    */
   private T2DConnectionManager() {
      this.connectionInvoke = new T2DConnection(this);
   }

   public static T2DConnectionManager getInstance() {
      if(instance == null) {
         instance = new T2DConnectionManager();
      }

      return instance;
   }

   /**
    * Stores local clock minus server login time. For example, a local time of 1000500 and a
    * loginTime of 1000000 give 500. A loginTime of zero or less is ignored, and once MyUtil.timeDelta is
    * Long.MAX_VALUE this method never changes it.
    */
   private void setTimeDelta(long loginTime) {
      Logger.log("T2DConnectionManager # setTimeDelta # loginTime: " + loginTime + "; MyUtil.MY_TIMEDETA: " + MyUtil.timeDelta);
      if(loginTime > 0L && MyUtil.timeDelta != Long.MAX_VALUE) {
         long deltaTime = System.currentTimeMillis() - loginTime;
         Logger.log("setTimeDelta detatime = " + deltaTime);
         MyUtil.timeDelta = deltaTime;
      }

   }

   private void transferGuestSession(String guestUserId, String chatSessionId, TransferData transferData) {
      Logger.log("T2DConnectionManager # transferGuestSession # _t2dViewListener: " + this.viewListener + "; guestUserID: " + guestUserId + "; chatSessionId: " + chatSessionId + ";transferData: " + transferData);
      // Any missing listener, empty id or null transfer data drops the transfer without notice.
      if(this.viewListener != null && guestUserId != null && guestUserId.length() > 0 && chatSessionId != null && chatSessionId.length() > 0 && transferData != null) {
         this.viewListener.notifyTransferSession(guestUserId, chatSessionId, transferData);
      }

   }

   /**
    * With forceUpdate the map is replaced, otherwise the new users are merged into it. Entries are
    * keyed by guest user id, so a duplicate id overwrites the earlier one. Null or unparsable
    * entries are skipped, and addRecentUserListComplete still fires even if none parsed. Without a
    * listener the users are not stored at all.
    */
   private void addUserToRecentList(boolean forceUpdate, ArrayList users) {
      Logger.log("T2DConnectionManager # addUserToRecentList # _t2dViewListener: " + this.viewListener + "; bForceUpdate: " + forceUpdate + "; users: " + users);
      // A null or empty list changes nothing, even with forceUpdate, so the earlier recent users
      // stay and no completion callback fires.
      if(this.viewListener != null && users != null && users.size() > 0) {
         if(forceUpdate) {
            this.recentUsers.clear();
         }

         Iterator iterator = users.iterator();

         while(iterator.hasNext()) {
            String userInfo = (String)iterator.next();
            if(userInfo != null) {
               ChatConfig guestUser = JsonParser.parseGuestUserInfo(userInfo);
               if(guestUser != null) {
                  this.recentUsers.put(guestUser.getGuestUserId(), guestUser);
               }
            }
         }

         this.viewListener.addRecentUserListComplete();
      }

   }

   // Returns the first comma-separated user ID that does not carry the T2D marker.
   private String getGuestUserID(String users) {
      Logger.log("T2DConnectionManager # getGuestUserID # users: " + users);
      // For example, "A, B", where A carries the marker, gives "B" with its space trimmed. The
      // length check runs before trimming, so an entry of only spaces reaches the marker test as
      // an empty string.
      if(users != null && users.length() > 0) {
         String[] userIds;
         if(users.indexOf(",") >= 0) {
            userIds = users.split(",");
         } else {
            userIds = new String[]{users};
         }

         int count = userIds.length;

         for(int index = 0; index < count; ++index) {
            String userId = userIds[index];
            if(userId != null && userId.length() > 0) {
               String trimmedId = userId.trim();
               if(!MyUtil.hasT2dMarker(trimmedId)) {
                  return trimmedId;
               }
            }
         }

         // Every entry was empty or marked; onNotifyTransferSession then falls back to srcId.
         return null;
      } else {
         return null;
      }
   }

   /**
    * Expects a JSON object with an integer "num", which is passed to the listener. Input without
    * "num" is ignored. Malformed JSON is only logged.
    */
   private void notifyUntreatedMsgNumChanged(String channelValue) {
      Logger.log("T2DConnectionManager # notifyUntreatedMsgNumChanged # _t2dViewListener: " + this.viewListener + "; channelValue = " + channelValue);
      if(this.viewListener != null && channelValue != null) {
         try {
            JSONObject json = new JSONObject(channelValue);
            if(json != null && json.has("num")) {
               int num = json.getInt("num");
               this.viewListener.notifyUntreatedMsgNumChanged(num);
            }
         } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("notifyUntreatedMsgNumChanged exception: " + e.getMessage() + " , " + e.getStackTrace());
         }
      }

   }

   /**
    * Needs loginUser, which requestLogin sets; calling this first throws a NullPointerException.
    * The URL is flashServerUrl followed by "?siteid=<siteId>&from=androidapp". FlashServerCallback
    * stores the returned addresses and then connects.
    */
   private void requestFlashServer() {
      String url = GlobalParams.flashServerUrl + "?siteid=" + this.loginUser.siteId + "&from=androidapp";
      // The listener is replaced on every fetch before the load starts, so each response reaches a
      // FlashServerCallback bound to this manager.
      GlobalParams.serverInfoParser = ServerInfoParser.getInstance();
      GlobalParams.serverInfoParser.setListener(new FlashServerCallback(this));
      FlashServerProxy.loadFlashServer(url);
   }

   private void requestEndConnection() {
      Logger.log("T2DConnectionManager # requestEndConnection # in, _t2dConnectionInvoke: " + this.connectionInvoke);
      if(this.connectionInvoke != null) {
         this.connectionInvoke.requestEndConnection();
      }

   }

   @Override
   public void onNetworkConnectStatus(int connectStatus) {
      // The status code is passed on unchanged; without a listener it is only logged.
      Logger.log("T2DConnectionManager # onNetworkConnectStatus # connectStatus: " + connectStatus);
      if(this.viewListener != null) {
         this.viewListener.notifyNetworkConnectStatus(connectStatus);
      }

   }

   @Override
   public void onNotifyMessageChannel(int channelType, String channelValue, String siteId) {
      Logger.log("T2DConnectionManager # onNotifyMessageChannel # _t2dViewListener: " + this.viewListener + "; channelType: " + channelType + "; channelValue: " + channelValue + "; siteID: " + siteId);
      if(this.viewListener != null) {
         // Type 114 calls onStop, type 115 calls onClose and type 200 carries the unread count as
         // JSON; any other type is only logged.
         switch(channelType) {
         case 114:
            this.viewListener.onStop();
            break;
         case 115:
            this.viewListener.onClose();
            break;
         case 200:
            this.notifyUntreatedMsgNumChanged(channelValue);
            break;
         default:
            Logger.log("T2DConnectionManager # onNotifyMessageChannel # channelType = " + channelType + " ,channelValue = " + channelValue);
         }
      }

   }

   @Override
   public void onUserCode(String userCode, long loginTime) {
      Logger.log("T2DConnectionManager # onUserCode # _t2dViewListener: " + this.viewListener + "; userCode: " + userCode + "; loginTime: " + loginTime);
      // Runs before the listener check, so the clock offset is updated even when no listener is
      // registered.
      this.setTimeDelta(loginTime);
      if(this.viewListener != null) {
         this.viewListener.notifyUserCode(userCode, loginTime);
      }

   }

   @Override
   public void onUserChanged(String userId, String userInfo) {
      Logger.log("T2DConnectionManager # onUserChanged # _t2dViewListener: " + this.viewListener + "; userID: " + userId + "; userInfo: " + userInfo);

      try {
         if(this.viewListener != null) {
            // A change to the agent's own siteKey updates the stored customer user. Any other id
            // is treated as a guest unless it contains the "_ISME9754_T2D_" string. If loginUser
            // is still null, the exception is caught below and only logged.
            if(this.loginUser.siteKey.equals(userId)) {
               CustomerUser customerUser = JsonParser.parseCustomerUserInfo(userInfo);
               if(customerUser != null) {
                  this.loginUser.setCustomerUser(customerUser);
                  this.viewListener.notifyMyInfoChanged(userId, this.loginUser.getCustomerUser());
               }
            } else if(!userId.contains("_ISME9754_T2D_")) {
               ChatConfig guestUser = JsonParser.parseGuestUserInfo(userInfo);
               if(guestUser != null) {
                  this.viewListener.notifyGuestInfoChanged(userId, guestUser);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         Logger.logError("onUserChanged exception: " + e.getMessage() + " , " + e.getStackTrace());
      }

   }

   @Override
   public void onQueueStatistic(String message) {
   }

   @Override
   public void onNotifyTransferSession(String chatSessionId, String srcId, String users, int type, String reason, String param) {
      Logger.log("T2DConnectionManager # onNotifyTransferSession # _t2dViewListener: " + this.viewListener + "; chatSessionId: " + chatSessionId + "; srcId: " + srcId + "; users: " + users + "; type: " + type + "; reason: " + reason + "; param: " + param);
      // A transfer without a session id or user list is dropped before any guest id is chosen.
      if(this.viewListener != null && chatSessionId != null && chatSessionId.length() > 0 && users != null && users.length() > 0) {
         String guestUserId = this.getGuestUserID(users);
         // No unmarked id was found in users, so srcId is used instead; with a null srcId the
         // transfer is dropped.
         if(guestUserId == null) {
            if(srcId == null) {
               return;
            }

            guestUserId = srcId;
         }

         // Checked again because srcId, used as the fallback, was never tested for the marker.
         if(!MyUtil.hasT2dMarker(guestUserId)) {
            TransferData transferData = new TransferData();
            transferData.type = type;
            transferData.srcId = srcId;
            transferData.chatSessionId = chatSessionId;
            transferData.guestUserId = guestUserId;
            transferData.reason = reason;
            transferData.param = param;
            this.transferGuestSession(guestUserId, chatSessionId, transferData);
         }
      }

   }

   @Override
   public void onUserChat(String destId, String destInfo, String chatSessionId, String msg) {
      Logger.log("T2DConnectionManager # onUserChat # _t2dViewListener: " + this.viewListener + "; destId: " + destId + "; destInfo: " + destInfo + "; chatSessionId: " + chatSessionId + "; msg: " + msg);
      // Drops empty messages, the literal text "null" in any letter case, and messages whose
      // destId carries the T2D marker.
      if(this.viewListener != null && msg != null && msg.length() > 0 && !msg.equalsIgnoreCase("null") && !MyUtil.hasT2dMarker(destId)) {
         this.viewListener.notifyUserChat(destId, destInfo, chatSessionId, msg);
      }

   }

   @Override
   public void onUserList(String userType, ArrayList users, boolean updateType, int sendKey, int totalUser) {
      Logger.log("T2DConnectionManager # onUserList # _recentSendkey: " + this.recentSendKey + "; userType: " + userType + ", users: " + users + ", updateType: " + updateType + ", sendKey: " + sendKey + ", totalUser: " + totalUser);
      // Only RECENTS lists whose send key is at least the last accepted one get through. For
      // example, starting from -1, sendKey 3 replaces the map and stores 3. A second list with key
      // 3 is merged in, and a list with key 2 is ignored.
      if(userType.equals("RECENTS") && this.recentSendKey <= sendKey) {
         boolean forceUpdate = this.recentSendKey < 0 || sendKey > this.recentSendKey;
         this.recentSendKey = sendKey;
         this.addUserToRecentList(forceUpdate, users);
      }

   }

   @Override
   public void onConnectResult(boolean success, String failedReasonId) {
      Logger.log("T2DConnectionManager # onConnectResult # _t2dViewListener: " + this.viewListener + "; success: " + success + ", failedReasonID: " + failedReasonId);
      // For example, with 3 tries left, a "10000" failure leaves 2 and fetches addresses again.
      // The failure that brings the count to 0 fetches nothing more.
      if(!success && "10000".equals(failedReasonId)) {
         GlobalParams.flashServerTriesLeft = GlobalParams.flashServerTriesLeft - 1;
         if(GlobalParams.flashServerTriesLeft > 0) {
            this.requestFlashServer();
         }
      }

      // This code spends a try without fetching again.
      if(!success && "100079".equals(failedReasonId)) {
         GlobalParams.flashServerTriesLeft = GlobalParams.flashServerTriesLeft - 1;
      }

      // The listener hears a result, including success, only once flashServerTriesLeft is zero or
      // below.
      if(this.viewListener != null && GlobalParams.flashServerTriesLeft <= 0) {
         this.viewListener.notifyConnectResult(success, failedReasonId);
      }

   }

   @Override
   public void onLoginResult(boolean success, String userInfo, String failedReasonId) {
      Logger.log("T2DConnectionManager # onLoginResult # _t2dViewListener: " + this.viewListener + "; success: " + success + "; userInfo: " + userInfo + "; failedReasonID: " + failedReasonId);
      // Nothing is reported until both a listener and a login user exist.
      if(this.viewListener != null && this.loginUser != null) {
         if(success && userInfo != null) {
            // The logged-in flag is set on any successful result with user info, even when the
            // info fails to parse. The listener then gets whatever customer user loginUser already
            // held.
            GlobalParams.isLoggedIn = true;
            CustomerUser customerUser = JsonParser.parseCustomerUserInfo(userInfo);
            if(customerUser != null) {
               this.loginUser.setCustomerUser(customerUser);
               this.loginUser.userIcon = customerUser.getExternalName();
               this.loginUser.status = customerUser.getStatus();
            }
         }

         if(this.viewListener != null) {
            this.viewListener.notifyLoginResult(success, this.loginUser.getCustomerUser(), failedReasonId);
         }
      }

   }

   public void requestLogin() {
      Logger.log("T2DConnectionManager # requestLogin # in, _t2dConnectionInvoke: " + this.connectionInvoke);
      // GlobalParams.loginUser must be set before this call, because every later step dereferences
      // loginUser.
      this.loginUser = GlobalParams.loginUser;
      // The connection is configured before the branch, so both the direct login and the
      // fetch-then-login path use this user.
      T2DConnection.setConnectionConfig(this.loginUser);
      // When this is false the cached addresses are never reused and the time comparison below is
      // skipped.
      boolean isValidFlashServer = this.loginUser.isTcpConnection();
      Logger.log("T2DConnectionManager # requestLogin # isValidFlashServer: " + isValidFlashServer);
      // A blank value becomes "0" so the Long.valueOf below cannot throw for it. loginTime is
      // parsed only when isTcpConnection() is true, and a non-numeric loginTime throws out of this
      // method. For example, 900000 minus 400000 gives 500000, which is under 600000, so the
      // cached addresses are reused; 1200000 minus 400000 gives 800000, so the addresses are
      // fetched again.
      if(GlobalParams.lastLoginTime == null || GlobalParams.lastLoginTime.trim().length() <= 0) {
         GlobalParams.lastLoginTime = "0";
      }

      // Reuse the cached server addresses if they are fresh enough, otherwise fetch them again.
      if(isValidFlashServer && Long.valueOf(this.loginUser.loginTime).longValue() - Long.valueOf(GlobalParams.lastLoginTime).longValue() < 600000L) {
         if(this.connectionInvoke != null) {
            this.connectionInvoke.requestLogin();
         }
      } else {
         this.requestFlashServer();
      }

   }

   /**
    * Forwarded to the connection as it stands; after destroy it does nothing.
    */
   public void requestUserManager(int action, String guestUserId) {
      Logger.log("T2DConnectionManager # requestUserManager # in, _t2dConnectionInvoke: " + this.connectionInvoke + "; action: " + action + "; guestUserId: " + guestUserId);
      if(this.connectionInvoke != null) {
         this.connectionInvoke.requestUserManager(action, guestUserId);
      }

   }

   public void requestUpdateUserInfomation(String status) {
      Logger.log("T2DConnectionManager # requestUpdateUserInfomation # in, _t2dConnectionInvoke: " + this.connectionInvoke + "; status: " + status);
      if(this.connectionInvoke != null) {
         this.connectionInvoke.requestUpdateUserInfo(status);
      }

   }

   /**
    * A null argument is ignored, so the previously registered listener stays.
    */
   public void registerT2DConnectionCallback(ChatEventListener listener) {
      Logger.log("T2DConnectionManager # registerT2DConnectionCallback # t2dViewListener: " + listener);
      if(listener != null) {
         this.viewListener = listener;
      }

   }

   public void destroy() {
      Logger.log("T2DConnectionManager # destroy # in");
      // The connection is ended before it is destroyed, and the references are dropped last. The
      // recent-user map and send key go with this instance, while GlobalParams values remain.
      this.requestEndConnection();
      if(this.connectionInvoke != null) {
         this.connectionInvoke.requestDestroy();
      }

      if(this.viewListener != null) {
         this.viewListener = null;
      }

      if(this.connectionInvoke != null) {
         this.connectionInvoke = null;
      }

      if(instance != null) {
         instance = null;
      }

   }

   /**
    * A live view of the HashMap values, so it changes when a later RECENTS list clears or merges
    * the map.
    */
   public Collection getRecentUsers() {
      return this.recentUsers.values();
   }
}
