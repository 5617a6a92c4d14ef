/*
 * Holds the SDK's process-wide session state in one lazily created singleton whose public fields
 * other classes read directly. initParams stores the site id, app key and device details. login
 * then derives the user id and name, opens that user's SQLite database and saves the basic info,
 * so it depends on initParams and on context having been set. Invalid input clears the matching
 * *Valid flag, reports a code to errorHandler.clearHistory, and that code becomes the method's
 * result. Server addresses parsed by fetchServers are cached per site and handed back by
 * getServers while fresh; the flash-server config map is read once through ConfigReader and
 * reused.
 */
package cn.xiaoneng.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import cn.xiaoneng.api.ChatDataApi;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.database.DatabaseManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.storage.ChatDatabase;
import cn.xiaoneng.storage.ConfigReader;
import cn.xiaoneng.util2.TransferData;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;
import cn.xiaoneng.util2.PrefsStore;
import cn.xiaoneng.util2.XmlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {

    /**
     * Created on the first getInstance call; login and buildRequestChatUrl also read fields back
     * through getInstance.
     */
    private static ClientManager instance = null;
    /**
     * Maps site id to ServerInfo; filled by fetchServers only when updateTime is positive, and
     * read back by getServers.
     */
    private Map serverCache = new HashMap();
    public boolean connected = false;
    public boolean autoReconnect = true;
    public String siteId = null;
    public String appKey = null;
    /**
     * Set by parseServerMap: true only when the parsed result code is 0 or 1.
     */
    public boolean resultValid = true;
    public String clientId = null;
    public String machineId = null;
    public String deviceInfo = null;
    public String uid = null;
    public String shortUid = null;
    public String username = null;
    public int userLevel = 0;
    public int netType = 0;
    public String version = null;
    public String agentServerUrl = null;
    public String flashServerBase = null;
    public String coopUrl = null;
    public long lastSyncTime = 0L;
    private long trailSessionTime = 0L;
    private DatabaseHelper dbHelper = null;
    public ChatDatabase chatDb = null;
    public Context context = null;
    private Map chatSettings = new HashMap();
    private Map flashServerMap = new HashMap();
    public ServerInfo serverInfo = null;
    /**
     * The five validity flags are reset to true at the start of initParams (site id, app key) or
     * login (uid, name, level) and cleared by the checks that follow, which decide the returned
     * code.
     */
    public boolean siteIdValid = true;
    public boolean appKeyValid = true;
    public boolean uidValid = true;
    public boolean unameValid = true;
    public boolean userLevelValid = true;
    /**
     * Starts at "0"; createTrailSessionId sets "1" whenever it renews the session base time.
     */
    public String trailSessionType = "0";
    /**
     * With 0, login builds a long uid and the flash URL sends AndroidSDK; with 1, the uid is used
     * as given and AndroidAPP is sent.
     */
    public int platformType = 0;
    /**
     * Selects the online, rd or test flash-server URL for the values 0, 1 or 2.
     */
    public int serverType = 0;
    public TransferData chatListener = null;
    public boolean enabled = true;
    public int retryCount = 0;
    public int isSingle = 0;
    /**
     * Assigned only in login, so the checks run by a first initParams find it null and report
     * solely through the return code.
     */
    private ChatDataApi errorHandler;
    Map extraParams = new HashMap();

    /**
     * Clamps to 0..5: for example 7 becomes 5 and -1 becomes 0, each clearing userLevelValid and
     * reporting 403. If the handler throws, 0 is returned instead of the clamped value.
     */
    private int clampUserLevel(int userLevel) {
        boolean invalid = false;
        if (userLevel < 0) {
            userLevel = 0;
            invalid = true;
        }
        if (userLevel > 5) {
            userLevel = 5;
            invalid = true;
        }

        try {
            if (invalid) {
                this.userLevelValid = false;
                if (errorHandler != null) {
                    errorHandler.clearHistory(403);
                }
            }
        } catch (Exception e) {

            Logger.error("Exception makeUserlevel:", e.toString());
            return 0;
        }

        return userLevel;
    }

    public static ClientManager getInstance() {
        if (instance == null) {
            instance = new ClientManager();
        }
        return instance;
    }

    /**
     * Copies the server entries out of the map as strings. A missing or blank result counts as 1,
     * and the three MQTT entries keep only their tcp segment. An exception part way leaves the
     * later fields null but still returns the object.
     */
    private ServerInfo parseServerMap(Map map) {
        ServerInfo si = new ServerInfo();

        String result = null;
        try {
            result = (String) map.get("result");
            si.result = parseReturnResult(result);

            si.t2dStatus = (String) map.get("t2dstatus");
            si.tchatGoUrl = (String) map.get("tchatgourl");

            si.fileServer = (String) map.get("fileserver");
            si.manageServer = (String) map.get("manageserver");
            si.trailServer = (String) map.get("trailserver");

            si.imMqttServer = extractFieldValue((String) map.get("immqttserver"), "tcp");
            si.t2dMqttServer = extractFieldValue((String) map.get("t2dmqttserver"), "tcp");
            si.tchatMqttServer = extractFieldValue((String) map.get("tchatmqttserver"), "tcp");

            si.imServer2 = (String) map.get("imserver2");
            si.t2dServer2 = (String) map.get("t2dserver2");
            si.tchatServer2 = (String) map.get("tchatserver2");
            si.agentServer = (String) map.get("agentserver");

            si.history = (String) map.get("history");
            si.coopUrl = (String) map.get("coopurl");

            this.resultValid = isValidServerType(si.result);
            Logger.info("sss",
                    String.valueOf(si.result),
                    si.t2dStatus,
                    si.tchatGoUrl,
                    si.fileServer,
                    si.manageServer,
                    si.trailServer,
                    si.imMqttServer,
                    si.t2dMqttServer,
                    si.tchatMqttServer,
                    si.imServer2,
                    si.t2dServer2,
                    si.tchatServer2,
                    si.agentServer,
                    si.history,
                    "_coopurl="+si.coopUrl
                    );

        } catch (Exception e) {

            Logger.error("Exception saveServersFromMap:", e.toString());
        }

        return si;
    }

    /**
     * An explicit flashServerBase wins and has the script path appended directly. Otherwise the
     * config map key is chosen by servertype; a value other than 0, 1 or 2, or a missing map,
     * yields null.
     */
    private String getFlashServerHead(Context context, int servertype) {

        String url = null;

        try {
            if (this.flashServerBase != null && this.flashServerBase.trim().length() != 0) {
                url = this.flashServerBase + "func/getflashserver.php";

            } else {
                Map flashMap = loadFlashServerMap();

                if (flashMap != null) {
                    if (servertype == 0) {
                        url = (String) flashMap.get("xn_flashserver_url_online");
                    } else if (servertype == 1) {
                        url = (String) flashMap.get("xn_flashserver_url_rd");
                    } else if (servertype == 2) {
                        url = (String) flashMap.get("xn_flashserver_url_test");
                    }
                }
            }
        } catch (Exception e) {

            Logger.warn(" Exception getFlashServerURLHead " + e.toString());
        }

        return url;
    }

    private String extractFieldValue(String str, String sub) {
        String result = null;
        try {
            if (null == str || str.trim().length() == 0) {
                return result;
            }

            int start = str.indexOf(sub);

            if (start >= 0) {

                int end = str.substring(start).indexOf(";");

                if (end < 0) {
                    result = str.substring(start);
                } else if (end > 0) {
                    result = str.substring(start).substring(0, end);
                }
            }
        } catch (Exception e) {

            Logger.error("Exception validStr:", e.toString());
        }

        return result;
    }

    /**
     * Builds siteId plus the _ISME9754_ separator plus a user part, capped at 64 chars. The user
     * part falls back from the given short uid to machineId, then to "guest" followed by the
     * current time twice, and is cut to 21 chars. Example: site "kf_1" and uid "user_1" give
     * "kf_1_ISME9754_user_1".
     */
    private String makeLongUid(String siteId, String shortUid, String machineId) {
        String result = null;
        int maxUidLength = 21;
        String maxUid = "";
        try {

            // A null short uid skips the pattern check, so uidValid keeps the true set by login
            // and the machine id is used without a 401.
            if(shortUid != null){
                this.uidValid = isValidUid(shortUid);
            }

            // A uid with characters outside the allowed pattern is discarded rather than cleaned,
            // and 401 is reported.
            if(!uidValid){
                shortUid = null;
                if (errorHandler != null) {
                    errorHandler.clearHistory(401);
                }

            }
            if (shortUid == null || shortUid.trim().length() == 0) {
                shortUid = machineId;
            }
            if (shortUid == null || shortUid.trim().length() == 0) {
                shortUid = "guest"+System.currentTimeMillis()+System.currentTimeMillis();
            }
            if (shortUid.length() > maxUidLength) {
                maxUid = shortUid.substring(0, maxUidLength);
            }else{
                maxUid = shortUid;
            }
            result = siteId + "_ISME9754_" + maxUid;
            if (result.length() > 64) {
                result = result.substring(0, 64);
            }
        } catch (Exception e) {
            Logger.error("Exception makeLongUid:", e.toString());
            // This fallback ignores both the given uid and the machine id.
            result = siteId + "_ISME9754_"+"guest"+System.currentTimeMillis()+System.currentTimeMillis();
            if (result.length() > 64) {
                result = result.substring(0, 64);
            }
        }
        return result;
    }

    /**
     * Called by parseServerMap with the parsed result code; true only for 0 or 1.
     */
    private boolean isValidServerType(int serverType) {
        if (serverType == 0 || serverType == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Produces "Android_<release>_<model>": for example release "9" and model "X1" give
     * "Android_9_X1". A null release leaves just "_<model>", and anything under 2 chars falls back
     * to the fixed unknown-device text.
     */
    private String makeDeviceInfo() {
        String result = "Android unkonwn device";
        try {
            result= "";
            if (Build.VERSION.RELEASE != null) {
                result = "Android_" + Build.VERSION.RELEASE;
            }
            if (Build.MODEL != null) {
                result = result + "_" + Build.MODEL;
            }

            if ((result == null) || (result.length() < 2)) {
                result = "Android unkonwn device";
            }
            Logger.info("makeDeviceInfo:", result);
        } catch (Exception e) {

            Logger.warn("Exception ", e.toString());
            result = "Android unkonwn device";

        }
        return result;
    }


    /**
     * A null or blank id clears siteIdValid, reports 201 and returns false; initParams bases its
     * code on the flag.
     */
    private boolean checkSiteId(String _siteId) {
        if (_siteId == null || _siteId.trim().length() == 0) {
            siteIdValid = false;
            if (errorHandler != null) {
                errorHandler.clearHistory(201);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same rule as checkSiteId, applied to appKeyValid with code 202.
     */
    private boolean checkAppKey(String appKey) {
        if (appKey == null || appKey.trim().length() == 0) {
            appKeyValid = false;
            if (errorHandler != null) {
                errorHandler.clearHistory(202);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Allows letters, digits, '_', '@' and '.' only; the empty string matches.
     */
    private Boolean isValidUid(String uid) {
        Boolean result = false;
        try {
            result = uid.matches("[a-zA-Z0-9_@.]*");
        } catch (Exception e) {
            Logger.error("Exception makeLongUid:", e.toString());
        }
        return result;
    }

    /**
     * Also allows CJK ideographs from U+4E00 to U+9FA5 and whitespace, though formatUsername has
     * already turned spaces into '_'.
     */
    private Boolean isValidUsername(String uname) {
        Boolean result = false;
        try {
            result = uname.matches("[a-zA-Z0-9_\\u4E00-\\u9FA5@.\\s]*");  //匹配中文

        } catch (Exception e) {
            Logger.error("Exception makeLongUid:", e.toString());
        }
        return result;
    }


    /**
     * Returns the text after the separator when it appears after position 0, so
     * "kf_1_ISME9754_user_1" gives "user_1". Otherwise it returns the whole uid, and "" for blank
     * input; with platformType 1 this can simply echo the given uid.
     */
    private String extractShortUid(String uid) {
        String result = "";
        String separator = "_ISME9754_";
        try {
            if (uid == null || uid.trim().length() == 0) {
                return result;
            }
            result = uid;
            int start = uid.indexOf(separator);
            if (start > 0) {
                result = uid.substring(start + separator.length());
            }
        } catch (Exception e) {

            Logger.error("Exception makeShortUid:", e.toString());
        }
        return result;
    }

    /**
     * Replaces spaces and parentheses with '_', so "a b(c)" becomes "a_b_c_". Disallowed
     * characters empty the name and clear unameValid. A valid name over 32 chars is truncated and
     * reports 402 but leaves unameValid true, so login still returns 0 for it.
     */
    private String formatUsername(String username) {
        String result = "";
        int maxUnameLength = 32;
        try {
            if (username == null || username.trim().length() == 0) {
                return result;
            }

            result = username.replace(" ", "_").replace("(", "_").replace(")", "_");

            unameValid = isValidUsername(result);


            if(!unameValid){
                if (errorHandler != null) {
                    errorHandler.clearHistory(402);
                }
                result = "";
            }else if (result.length() > maxUnameLength) {
                result = result.substring(0, maxUnameLength);
                if (errorHandler != null) {
                    errorHandler.clearHistory(402);
                }
            }
        } catch (Exception e) {
            Logger.error("Exception makeUsername:", e.toString());
            result = "";
        }
        return result;
    }

    /**
     * Blank input and non-numeric text both leave the default 1.
     */
    private int parseReturnResult(String resultStr) {
        int result = 1;
        try {
            if (resultStr != null && resultStr.trim().length() != 0) {
                result = Integer.parseInt(resultStr);
            }
        } catch (Exception e) {
            Logger.error("Exception checkReturnResult:", e.toString());
        }
        return result;
    }

    /**
     * Returns 0 on success, 201 for a blank site id, 202 for a blank app key when the site id is
     * fine, and 203 on an exception. Values are stored even when invalid. context must already be
     * set, since the client id, machine id and network type are read through it.
     */
    public int initParams(String siteId, String appKey, int platformType,
                          int serverType) {
        int result = 0;
        try {
            Logger.info("initParams siteid:", siteId, "appkey:", appKey);


            siteIdValid = true;
            appKeyValid = true;

            checkSiteId(siteId);
            checkAppKey(appKey);

            this.siteId = siteId;
            this.appKey = appKey;
            this.platformType = platformType;
            this.serverType = serverType;
            getFlashServerUrl(siteId);
            this.clientId = MyUtil.getClientId(this.context, null, this.platformType);
            this.machineId = MyUtil.getMachineId(this.context, null);
            this.deviceInfo = makeDeviceInfo();
            this.version = "2.0.0.6012017";
            this.netType = getNetworkType();
            Logger.info("initParams result clientid:" + clientId + ",machineid:" + machineId + ",device:" + deviceInfo + ",version:" + version + ",nettype:" + netType);

            if (siteIdValid == false) {
                result = 201;
            } else if (appKeyValid == false) {
                result = 202;
            }
        } catch (Exception e) {

            Logger.error("Exception initParams:", e.toString());
            result = 203;
        }

        return result;
    }


    /**
     * Returns 0, or the first of 401 (uid), 402 (name) or 403 (level) whose flag was cleared, or
     * 404 on an exception such as a null flash-server config map. initParams must run first,
     * because the long uid uses siteId and machineId.
     */
    public int login(String uid, String username, int userLevel, ChatDataApi errorHandler) {

        int result = 0;
        try {

            uidValid = true;
            unameValid =true;
            userLevelValid = true;
            Logger.info("login,shortuid:", uid, "uname", username);
            this.errorHandler = errorHandler;

            // For a platformType other than 0 or 1, this.uid keeps whatever it held before.
            if (this.platformType == 0) {

                this.uid = makeLongUid(this.siteId, uid, this.machineId);
            }
            if (this.platformType == 1) {
                this.uid = uid;
            }
            this.shortUid = extractShortUid(this.uid);
            this.username = formatUsername(username);
            this.userLevel = clampUserLevel(userLevel);

            Map flashmap = loadFlashServerMap();
            // The uid is persisted in the preferences store named by the xn_spname config entry.
            PrefsStore prefsStore = new PrefsStore(this.context, (String) flashmap.get("xn_spname"));
            prefsStore.save("uid", ClientManager.getInstance().uid);

            // A null setting id gives the shared default message table.
            initCurrentUsersDB(null);

            JSONObject basicinfojson = new JSONObject();

            try {
                basicinfojson.put("siteid", ClientManager.getInstance().siteId);
                basicinfojson.put("appkey", ClientManager.getInstance().appKey);
                basicinfojson.put("model", ClientManager.getInstance().platformType);
                basicinfojson.put("servertype", ClientManager.getInstance().serverType);
                basicinfojson.put("uid", ClientManager.getInstance().uid);
                basicinfojson.put("uname", ClientManager.getInstance().username);
                basicinfojson.put("suid", ClientManager.getInstance().shortUid);
                basicinfojson.put("userlevel", ClientManager.getInstance().userLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.error("loginParams addBasicInfo 2DB basicinfojson.toString():", basicinfojson.toString());

            // Relies on chatDb from initCurrentUsersDB; a null chatDb makes this throw and login
            // return 404.
            this.chatDb.saveBasicInfo(basicinfojson.toString());

            if (!uidValid) {
                result = 401;
            } else if (!unameValid) {
                result = 402;
            } else if (!userLevelValid) {
                result = 403;
            }
        } catch (Exception e) {

            Logger.error("Exception loginParams:", e.toString());
            result = 404;
        }

        return result;
    }

    /**
     * Parses the flashserver tag of the XML into a ServerInfo and caches it for siteId only when
     * updateTime is positive after validate(). The object is returned either way, and null on an
     * exception.
     */
    public ServerInfo fetchServers(String siteId, String xml) {
        ServerInfo result = null;
        try {
            Map map = XmlUtil.parseXmlByTag("flashserver", xml, null);
            ServerInfo serverInfo = parseServerMap(map);
            serverInfo.validate();

            if (serverInfo != null && serverInfo.updateTime > 0L) {
                this.serverCache.put(siteId, serverInfo);
            }
            result = serverInfo;
        } catch (Exception e) {

            Logger.error("Exception saveServers:", e.toString());
        }
        return result;
    }

    /**
     * platformType 1 with a non-blank setting id gets its own table named by
     * MyUtil.stripSeparators; every other case shares listMsg.
     */
    public String getMsgTableName(String settingId) {
        String result = null;
        if (this.platformType == 0) {
            result = "listMsg";
        } else if (this.platformType == 1) {
            if (null == settingId || settingId.trim().length() == 0) {
                result = "listMsg";
            } else {
                result = MyUtil.stripSeparators(settingId);
            }
        } else {
            result = "listMsg";
        }
        return result;
    }

    /**
     * Returns null for a blank setting id, and blank receivers default to the setting id. Example:
     * host "h", setting "s1" and no receivers give
     * "h?query=requestchat&sitid=...&settingid=s1&uids=s1&uid=...". Then follow issingle, cid,
     * type (the user level) and ts, the current time in ms.
     */
    public String buildRequestChatUrl(String host, String settingId,
                                      String receivers) {
        String requestUrl = null;

        try {
            if (settingId == null || settingId.trim().length() == 0) {
                return null;
            }

            if (receivers == null || receivers.trim().length() == 0) {
                receivers = settingId;
            }

            requestUrl = host + "?query=requestchat&sitid="
                    + ClientManager.getInstance().siteId + "&settingid="
                    + settingId + "&uids=" + receivers + "&uid="
                    + ClientManager.getInstance().uid + "&issingle=" + isSingle + "&cid="
                    + ClientManager.getInstance().clientId + "&type="
                    + ClientManager.getInstance().userLevel + "&ts="
                    + (new Date()).getTime();
        } catch (Exception e) {
            Logger.error("Exception getKefuURL:" + e.getMessage());
        }

        return requestUrl;
    }

    /**
     * The base time renews when unset or older than one day (86,400,000 ms), which also sets
     * trailSessionType to "1". The id is that time followed by an unpadded random 0 to 999, so
     * time 5000 and 42 give "500042". On an exception the current time alone is returned.
     */
    public String createTrailSessionId() {
        String result = null;
        try {
            long curTime = System.currentTimeMillis();
            if (this.trailSessionTime == 0L || (curTime - this.trailSessionTime) > 24 * 60 * 60 * 1000L) // 一天
            {
                Logger.info("update trailsessionid change:", String.valueOf(curTime));
                this.trailSessionTime = curTime;
                this.trailSessionType = "1";
            }
            int rand = (int) (Math.random() * 1000);
            result = trailSessionTime + "" + rand;
            Logger.info("update trailsessionid :", result + "");
        } catch (Exception e) {

            Logger.warn("Exception ", e.toString());
            result = String.valueOf(System.currentTimeMillis());
        }
        return result;
    }

    /**
     * The table name is concatenated as is, so it must already be a valid SQL identifier;
     * getMsgTableName supplies it.
     */
    public String createTableSql(String tableMsg) {
        String createMsgTable = "create table if not exists " + tableMsg
                + "(id integer primary key autoincrement,msgid varchar(50),"
                + "uid varchar(50),settingid varchar(50),sessionid varchar(50),msgjson varchar(200),msgtime varchar(20))";

        return createMsgTable;
    }

    /**
     * Gives 0 when there is no network or it is disconnected, and also for types other than WIFI
     * and MOBILE; WIFI gives 1 and MOBILE 2. An exception, such as a null context, also yields 0.
     */
    public int getNetworkType() {
        int netType = 0;
        try {
            ConnectivityManager connManager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo == null || !networkInfo.isConnected()) {
                netType = 0;
            } else {
                String typename = networkInfo.getTypeName();
                if (typename.equalsIgnoreCase("WIFI")) {
                    netType = 1;
                } else if (typename.equalsIgnoreCase("MOBILE")) {
                    netType = 2;
                }
            }
        } catch (Exception e) {

            Logger.warn("Exception updateNetType ", e.toString());

        }

        return netType;
    }

    /**
     * Opens the database named by the current uid, so login must set uid first. A helper from a
     * previous user is closed before the new one replaces it.
     */
    public void initCurrentUsersDB(String curSettingId) {
        try {

            String tableMsg = getMsgTableName(curSettingId);
            String createMsgTableSql = createTableSql(tableMsg);
            String createChatSessionsInfoTable = "create table if not exists chatSessionsInfo"
                    + "(id integer primary key autoincrement,settingid varchar(50),chatinfojson varchar(200))";
            String createBasicInfoTable = "create table if not exists basicInfo"
                    + "(id integer primary key autoincrement,basicinfojson varchar(200))";

            String[] sqls = new String[]{createMsgTableSql,
                    createChatSessionsInfoTable, createBasicInfoTable};
            String[] tables = new String[]{"basicInfo",
                    "chatSessionsInfo", tableMsg};

            if (this.chatDb != null) {
                this.dbHelper.close();
            }

            if (DatabaseManager.isDatabaseExists(context, uid)) {

                Logger.info("databasetest",
                        "database existed,_uid=" + uid);

                this.dbHelper = new DatabaseHelper(this.context, this.uid, 1,
                        sqls, tables);
                this.chatDb = new ChatDatabase(dbHelper);

                // For a file that already exists, the three create statements run directly. IF NOT
                // EXISTS leaves tables that are present untouched and adds the message table for a
                // new setting id.
                SQLiteDatabase _db = this.dbHelper.getWritableDatabase();
                _db.execSQL(createBasicInfoTable);
                _db.execSQL(createChatSessionsInfoTable);
                _db.execSQL(createMsgTableSql);

            } else {

                Logger.info("databasetest",
                        "database not existed,_uid=" + uid);

                this.dbHelper = new DatabaseHelper(this.context, this.uid, 1,
                        sqls, tables);
                this.chatDb = new ChatDatabase(dbHelper);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Exception initCurrentUsersDB:", e.toString());
        }
    }


    /**
     * Returns head + "?siteid=...&from=...&version=...&appkey=...", or null when no head is found.
     * from becomes the text "null" for a platformType other than 0 or 1.
     */
    public String getFlashServerUrl(String siteId) {

        String flashServerUrl = null;
        try {

            String platStr = null;
            if (this.platformType == 0) {
                platStr = "AndroidSDK";
            }
            if (this.platformType == 1) {
                platStr = "AndroidAPP";
            }

            String head = getFlashServerHead(this.context, this.serverType);

            if (head != null) {
                flashServerUrl = head + "?siteid=" + siteId + "&from="
                        + platStr + "&version=" + this.version + "&appkey="
                        + this.appKey;
            }
        } catch (Exception e) {

            Logger.warn(" Exception getFlashServerURL "
                    + e.toString());
        }

        return flashServerUrl;
    }

    /**
     * Returns the cached map once a non-empty one has been read. An empty read is retried on the
     * next call, and without a context the result is null.
     */
    public Map loadFlashServerMap() {

        Map result = null;
        try {

            if (this.flashServerMap != null && this.flashServerMap.size() > 0) {
                result = this.flashServerMap;
            } else if (this.context != null) {
                this.flashServerMap = ConfigReader
                        .readConfigMap(this.context);

                result = this.flashServerMap;
            }
        } catch (Exception e) {
            Logger.error("Exception getKefuURL:" + e.getMessage());
        }

        return result;
    }


    /**
     * A blank site id falls back to the current one. Returns the cached entry while it has a t2d
     * status and is under fifteen minutes old, or null otherwise.
     */
    public ServerInfo getServers(String siteId) {
        ServerInfo result = null;
        try {
            if (siteId == null || siteId.trim().length() == 0) {
                siteId = this.siteId;
            }

            Logger.info("getServers,siteid:", siteId);


            result = (ServerInfo) this.serverCache.get(siteId);

            long curtime = System.currentTimeMillis();

            // An expired or incomplete entry stays in serverCache; only the returned value is
            // cleared.
            if (result != null && result.t2dStatus != null
                    && result.updateTime > 0L && curtime - result.updateTime < 15 * 60 * 1000L) //有效期
            {
                this.serverCache.put(siteId, result);
            } else {
                result = null;
            }
        } catch (Exception e) {

            Logger.warn(" Exception getServersFromMap "
                    + e.toString());
            result = null;
        }

        return result;
    }



    /**
     * A blank uid returns null; otherwise the setting stored under that uid, if any.
     */
    public BaseMessage getChatSetting(String uid) {
        if (uid == null || uid.trim().length() == 0) return null;

        return (BaseMessage) this.chatSettings.get(uid);
    }
}
