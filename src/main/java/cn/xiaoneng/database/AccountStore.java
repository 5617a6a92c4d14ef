/*
 * Persists login data in a named preference store as JSON strings. An ordered array of site ids
 * sits under "accounts", each site id maps full user ids to records, the last user saved sits
 * under "currentloginuser", and system URLs sit under fixed keys. Every change reads the stored
 * JSON, edits it in memory and writes the whole string back. A parse failure is printed and the
 * stored value is left as it was. toJson builds the record shape that saveLoginUser merges in and
 * JsonParser.parseLoginUser reads back.
 */
package cn.xiaoneng.database;

import android.content.Context;

import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.model.entity.DetailInfo;
import cn.xiaoneng.parser.JsonParser;
import cn.xiaoneng.util2.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 账号存储: saved site accounts, their login users, the system URLs and the visitor
 * source, each in the preference store named by the caller.
 * The site accounts are a JSON array under "accounts", newest first. The users of one account
 * are kept under the account as {fullUserId: {siteid, pureuserid, pwd, isremember, usertoken,
 * logintime, usericon, server}}, newest first, which JsonParser.parseLoginUser reads.
 */
public class AccountStore {

    /**
     * Saved site accounts, newest first, or null when none was saved.
     */
    public static ArrayList<String> loadAccounts(Context context, String storeName) {
        ArrayList<String> accounts = null;
        String saved = new PrefsStore(context, storeName).getString("accounts");
        if (saved != null) {
            // A missing key and an unparsable value both leave the result null, so callers see the
            // same thing as no saved accounts.
            try {
                JSONArray array = new JSONArray(saved);
                accounts = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    accounts.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accounts;
    }

    /**
     * Moves the site account to the front of the saved accounts.
     */
    public static void saveSiteId(Context context, String storeName, String siteId) {
        ArrayList<String> accounts = loadAccounts(context, storeName);
        if (accounts == null) {
            accounts = new ArrayList<String>();
        }
        // Removing first keeps each site id once: saving "b" over ["a", "b"] yields ["b", "a"].
        accounts.remove(siteId);
        accounts.add(0, siteId);
        new PrefsStore(context, storeName).putString("accounts", new JSONArray(accounts).toString());
    }

    /**
     * Removes one user of the site account, or with a null userKey the account and all its
     * users.
     */
    public static void removeAccount(Context context, String storeName, String siteId, String userKey) {
        PrefsStore store = new PrefsStore(context, storeName);
        // A null userKey means the whole account: the site id leaves the ordered list and its user
        // map is deleted, even when no list was ever saved.
        if (userKey == null) {
            ArrayList<String> accounts = loadAccounts(context, storeName);
            if (accounts != null) {
                accounts.remove(siteId);
                store.putString("accounts", new JSONArray(accounts).toString());
            }
            store.remove(siteId);
            return;
        }
        // Otherwise only that one user entry is dropped from the site's map; an unknown key just
        // rewrites the same map.
        String saved = store.getString(siteId);
        if (saved != null) {
            try {
                JSONObject users = new JSONObject(saved);
                users.remove(userKey);
                store.putString(siteId, users.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alias of removeAccount, with the same null-userKey rule.
     */
    public static void deleteUser(Context context, String storeName, String siteId, String userKey) {
        removeAccount(context, storeName, siteId, userKey);
    }

    /**
     * The saved users of the site account, newest first; empty when there are none.
     */
    public static ArrayList<LoginUser> queryUsers(Context context, String storeName, String siteId) {
        ArrayList<LoginUser> users = new ArrayList<LoginUser>();
        String saved = new PrefsStore(context, storeName).getString(siteId);
        if (saved != null) {
            try {
                // The saved string is parsed here only for its keys. parseUser reads each user
                // again from the whole string, and entries it cannot read are skipped.
                Iterator keys = new JSONObject(saved).keys();
                while (keys.hasNext()) {
                    LoginUser user = parseUser(saved, siteId, (String) keys.next());
                    if (user != null) {
                        users.add(user);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * Alias of queryUsers; it returns the site's users, not site accounts.
     */
    public static ArrayList<LoginUser> getAccounts(Context context, String storeName, String siteId) {
        return queryUsers(context, storeName, siteId);
    }

    /**
     * The saved user with the full user id userKey, or null.
     */
    public static LoginUser queryUser(Context context, String storeName, String siteId, String userKey) {
        return parseUser(new PrefsStore(context, storeName).getString(siteId), siteId, userKey);
    }

    private static LoginUser parseUser(String saved, String siteId, String userKey) {
        LoginUser user = JsonParser.parseLoginUser(saved, userKey);
        if (user != null) {
            // The site id and key come from the lookup, not from the record, so they always match
            // where the user was found.
            user.siteId = siteId;
            user.siteKey = userKey;
        }
        return user;
    }

    /**
     * Saves the user under its site account, in front of the account's other users.
     */
    public static void saveLoginUser(Context context, String storeName, LoginUser loginUser) {
        PrefsStore store = new PrefsStore(context, storeName);
        try {
            // The new record goes in first, and older users are copied after it only when their
            // key differs. A user saved again therefore replaces its old record and leads the
            // insertion order that queryUsers walks.
            JSONObject users = new JSONObject(toJson(loginUser));
            String saved = store.getString(loginUser.siteId);
            if (saved != null) {
                JSONObject savedUsers = new JSONObject(saved);
                Iterator keys = savedUsers.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (!users.has(key)) {
                        users.put(key, savedUsers.get(key));
                    }
                }
            }
            // A parse failure of either JSON skips this write, so the stored users stay as they
            // were.
            store.putString(loginUser.siteId, users.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alias of saveLoginUser.
     */
    public static void updateLoginUser(Context context, String storeName, LoginUser loginUser) {
        saveLoginUser(context, storeName, loginUser);
    }

    /**
     * Saves the user's record and makes it the current login user, which a relaunch logs in with.
     */
    public static void saveUser(Context context, String storeName, LoginUser loginUser) {
        saveLoginUser(context, storeName, loginUser);
        // The same toJson string is written twice: merged into the site's map, and whole as
        // "currentloginuser", so the current user is one {fullUserId: record} object.
        new PrefsStore(context, storeName).putString("currentloginuser", toJson(loginUser));
    }

    /**
     * The user as {fullUserId: {...}}, the record saveLoginUser keeps and
     * AppUtil.getCurrentLoginUser reads. Missing values are written as "".
     */
    public static String toJson(LoginUser loginUser) {
        JSONObject root = new JSONObject();
        try {
            // The server addresses end up nested as a JSON string, not an object, so readers must
            // parse the "server" value a second time.
            JSONObject server = new JSONObject();
            server.put("t2dserver", text(loginUser.t2dServer));
            server.put("tchatserver", text(loginUser.tchatServer));
            server.put("crmserver", text(loginUser.crmServer));
            server.put("managerserver", text(loginUser.managerServer));
            server.put("fileserver", text(loginUser.fileServer));

            JSONObject user = new JSONObject();
            user.put("siteid", text(loginUser.siteId));
            user.put("pureuserid", text(loginUser.pureUserId));
            user.put("pwd", text(loginUser.password));
            user.put("isremember", loginUser.isRemember);
            user.put("usertoken", text(loginUser.userToken));
            user.put("logintime", text(loginUser.loginTime));
            user.put("usericon", text(loginUser.userIcon));
            user.put("status", loginUser.status);
            user.put("server", server.toString());
            // The record is keyed by siteKey, the full user id that queryUsers and removeAccount
            // take as userKey.
            root.put(loginUser.siteKey, user);
        } catch (JSONException e) {
            // On a JSON failure the root built so far is still returned, which may be "{}".
            e.printStackTrace();
        }
        return root.toString();
    }

    private static String text(String value) {
        // Null becomes "", so every string field is present in the record.
        return value == null ? "" : value;
    }

    /**
     * Keeps the system URLs parsed from the login reply (JsonParser.parseSystemUrlInfo).
     */
    public static void saveDetailInfo(Context context, String storeName, DetailInfo info) {
        // Each URL goes under its own fixed key, where getString with that key reads it back.
        PrefsStore store = new PrefsStore(context, storeName);
        store.putString("untreatedleavemsgnum", info.getUntreatedLeaveMsgNumUrl());
        store.putString("chatsummary", info.getChatSummaryUrl());
        store.putString("submitchatsummary", info.getSubmitChatSummaryUrl());
        store.putString("customsmile", info.getCustomSmileUrl());
        store.putString("fastreply", info.getFastReplyUrl());
        // saveVisitorSource writes the visitor source JSON under this same key, so whichever of
        // the two calls runs later is what is kept.
        store.putString("visitorsource", info.getVisitorSourceUrl());
    }

    public static String getString(Context context, String storeName, String key) {
        return new PrefsStore(context, storeName).getString(key);
    }

    /**
     * Alias of getString.
     */
    public static String getValue(Context context, String storeName, String key) {
        return getString(context, storeName, key);
    }

    /**
     * Keeps the site's visitor source JSON where PrefsStore.getSourceJson reads it.
     */
    public static void saveVisitorSource(Context context, String storeName, String visitorSource) {
        new PrefsStore(context, storeName).putString("visitorsource", visitorSource);
    }
}
