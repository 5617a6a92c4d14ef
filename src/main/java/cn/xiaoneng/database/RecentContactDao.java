/*
 * Reads and writes the "recentcontact" table, one row per guest, through the shared
 * DatabaseManager. It also reads the newest row of a per-guest message table to show a
 * latest-message preview. The two select methods map the same sixteen columns into ChatConfig, and
 * each can ask selectLatestMessage for a [text, time] pair that overrides the stored recent time.
 * addRecentContact combines isContainsContact, selectGuestUserInfo and updateRecentContact into an
 * insert-or-update. Every public method is synchronized on the DAO, and the nested calls between
 * them work because Java monitors are re-entrant.
 */
package cn.xiaoneng.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description DatabaseOperator
 */
public class RecentContactDao {

    /**
     * Re-initializes the global DatabaseManager. Building a second DAO replaces the helper and
     * manager instance that every DAO uses.
     */
    public RecentContactDao(DatabaseHelper mCoreHelper) {
        DatabaseManager.initialize(mCoreHelper);
    }

    /**
     * 查询指定客户信息
     *
     * @param guestUserID
     * @param isQueryLatestMessage
     * @return
     */
    public synchronized ChatConfig selectGuestUserInfo(String guestUserID, boolean isQueryLatestMessage) {
        // Returned as null when no row matches. On an exception it is returned as filled so far,
        // so a non-null result does not prove a complete read.
        ChatConfig chatConfig = new ChatConfig();
        Cursor cursor = null;
        try {
            // Each column read below must be in this projection. A missing name makes
            // getColumnIndex return -1, the getter throws, and the outer catch takes over.
            cursor = DatabaseManager.getInstance().openReadableDatabase().query("recentcontact",
                    new String[]{
                            "guestuserid",
                            "guestusername",
                            "guestusericon",
                            "source",
                            "devicetype",
                            "gender",
                            "age",
                            "status",
                            "city",
                            "transferorinvite",
                            "usertype",
                            "isreport",
                            "level",
                            "unreadcount",
                            "recenttime",
                            "guestuserinfo"
                    },
                    "guestuserid=?", new String[]{guestUserID}, null, null, null);
            Logger.debug("DatabaseOperator # selectGuestUserInfo # cursor: " + cursor);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                Logger.debug("DatabaseOperator # selectGuestUserInfo # cursor count: " + cursor.getCount());
                // Each row overwrites the same object, so if several rows share the id, the last
                // one read wins.
                while (cursor.moveToNext()) {
                    chatConfig.setGuestUserId(cursor.getString(cursor.getColumnIndex("guestuserid")));
                    chatConfig.setGuestUserName(cursor.getString(cursor.getColumnIndex("guestusername")));
                    chatConfig.setGuestUserIcon(cursor.getString(cursor.getColumnIndex("guestusericon")));
                    chatConfig.setSource(cursor.getString(cursor.getColumnIndex("source")));
                    chatConfig.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    chatConfig.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                    chatConfig.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                    chatConfig.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    chatConfig.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    chatConfig.setTransferOrInvite(cursor.getInt(cursor.getColumnIndex("transferorinvite")));
                    chatConfig.setUserType(cursor.getString(cursor.getColumnIndex("usertype")));
                    chatConfig.setIsReport(cursor.getInt(cursor.getColumnIndex("isreport")));
                    chatConfig.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                    chatConfig.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadcount")));
                    chatConfig.setGuestUserInfo(cursor.getString(cursor.getColumnIndex("guestuserinfo")));
                    // recenttime is stored as text, because addRecentContact writes
                    // String.valueOf. A null or non-numeric value throws here, and the rest of the
                    // row is skipped through the outer catch.
                    chatConfig.setRecentTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("recenttime"))));
                    if (isQueryLatestMessage) {
                        //查询最新的一条消息
                        JSONArray latestMessageArray = selectLatestMessage(chatConfig.getGuestUserId());
                        Logger.debug("DatabaseOperator # selectGuestUserInfo # latestMessageArray: " + latestMessageArray);
                        // The array holds the preview text at 0 and the time at 1. For example,
                        // ["hi", 1500] sets the preview to "hi" and replaces the recent time with
                        // 1500. A time of 0 keeps the stored value.
                        if (latestMessageArray != null && latestMessageArray.length() > 0) {
                            try {
                                chatConfig.setLatestMessage(latestMessageArray.getString(0));
                                long msgTime = latestMessageArray.getLong(1);
                                if (msgTime > 0) {
                                    chatConfig.setRecentTime(msgTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                chatConfig = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return chatConfig;
    }

    /**
     * 查询客户列表
     *
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @param limit
     * @param isQueryLatestMessage
     * @return
     */
    public synchronized ArrayList selectGuestUserInfoList(String selection, String[] selectionArgs, String orderBy, String limit, boolean isQueryLatestMessage) {
        // Returned as null when the query matches nothing. On an exception it is returned with the
        // rows added so far.
        ArrayList chatConfigList = new ArrayList();
        Cursor cursor = null;
        try {
            // selection, selectionArgs, orderBy and limit go straight to SQLiteDatabase.query,
            // with limit as text such as "20". A null argument means no filter, no ordering or no
            // limit.
            cursor = DatabaseManager.getInstance().openReadableDatabase().query("recentcontact",
                    new String[]{
                            "guestuserid",
                            "guestusername",
                            "guestusericon",
                            "source",
                            "devicetype",
                            "gender",
                            "age",
                            "status",
                            "city",
                            "transferorinvite",
                            "usertype",
                            "isreport",
                            "level",
                            "unreadcount",
                            "recenttime",
                            "guestuserinfo"
                    },
                    selection, selectionArgs, null, null, orderBy, limit);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    ChatConfig chatConfig = new ChatConfig();
                    chatConfig.setGuestUserId(cursor.getString(cursor.getColumnIndex("guestuserid")));
                    chatConfig.setGuestUserName(cursor.getString(cursor.getColumnIndex("guestusername")));
                    chatConfig.setGuestUserIcon(cursor.getString(cursor.getColumnIndex("guestusericon")));
                    chatConfig.setSource(cursor.getString(cursor.getColumnIndex("source")));
                    chatConfig.setDeviceType(cursor.getInt(cursor.getColumnIndex("devicetype")));
                    chatConfig.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                    chatConfig.setAge(cursor.getInt(cursor.getColumnIndex("age")));
                    chatConfig.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    chatConfig.setCity(cursor.getString(cursor.getColumnIndex("city")));
                    chatConfig.setTransferOrInvite(cursor.getInt(cursor.getColumnIndex("transferorinvite")));
                    chatConfig.setUserType(cursor.getString(cursor.getColumnIndex("usertype")));
                    chatConfig.setIsReport(cursor.getInt(cursor.getColumnIndex("isreport")));
                    chatConfig.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                    chatConfig.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadcount")));
                    chatConfig.setGuestUserInfo(cursor.getString(cursor.getColumnIndex("guestuserinfo")));
                    chatConfig.setRecentTime(Long.valueOf(cursor.getString(cursor.getColumnIndex("recenttime"))));
                    // Runs one extra lookup per row, so a list of N guests runs N message-table
                    // queries.
                    if (isQueryLatestMessage) {
                        //查询最新的一条消息
                        JSONArray latestMessageArray = selectLatestMessage(chatConfig.getGuestUserId());
                        if (latestMessageArray != null && latestMessageArray.length() > 0) {
                            try {
                                chatConfig.setLatestMessage(latestMessageArray.getString(0));
                                long msgTime = latestMessageArray.getLong(1);
                                if (msgTime > 0) {
                                    chatConfig.setRecentTime(msgTime);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    chatConfigList.add(chatConfig);
                }
            } else {
                chatConfigList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return chatConfigList;
    }

    /**
     * 查询客户的最新一条消息
     *
     * @param guestUserID
     * @return
     */
    public synchronized JSONArray selectLatestMessage(String guestUserID) {
        Logger.debug("DatabaseOperator # selectLatestMessage # guestUserID: " + guestUserID);

        // The result has three shapes. It is null for a null or blank id. It is empty when the
        // table is missing or a read fails. Otherwise it holds two elements, the preview text and
        // the message time.
        JSONArray latestMessageArray = new JSONArray();
        if (guestUserID != null && guestUserID.trim().length() > 0) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
                // The table name comes from the guest id after stripSeparators. It is joined into
                // the SQL text because table names cannot be bound as parameters. Checking that
                // the table exists first turns an absent table into an empty result rather than an
                // exception.
                String tableName = MyUtil.stripSeparators(guestUserID);
                boolean isTableExists = DatabaseManager.getInstance().isTableExists(tableName);
                if (isTableExists) {
                    // Takes the row with the largest id: offset 0, count 1.
                    cursor = db.rawQuery("select * from " + tableName + " order by id desc limit 0, 1", null);
                    while (cursor.moveToNext()) {
                        Long msgTime = Long.valueOf(cursor.getString(cursor.getColumnIndex("msgtime")));
                        String msgJson = cursor.getString(cursor.getColumnIndex("msgjson"));
                        try {
                            JSONObject msgJsonObject = new JSONObject(msgJson);
                            // Type 1 shows the stored text and type 0 shows an empty string. Types
                            // 2, 4, 5 and 6 get fixed labels. Any other type leaves latestMsg
                            // null, and that null is still put into the array.
                            int msgType = msgJsonObject.optInt("msgtype", 0);
                            String latestMsg = null;
                            switch (msgType) {
                                case 0:
                                    latestMsg = "";
                                    break;
                                case 1:
                                    latestMsg = msgJsonObject.optString("textmsg", "");
                                    break;
                                case 2:
                                    latestMsg = "图片消息";
                                    break;
                                case 4:
                                    latestMsg = "文件消息";
                                    break;
                                case 5:
                                    latestMsg = "系统消息";
                                    break;
                                case 6:
                                    latestMsg = "语音消息";
                                    break;
                            }
                            latestMessageArray.put(latestMsg);
                            latestMessageArray.put(msgTime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the cursor once the one row the query can return has been
                            // handled.
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also covers failures before the inner try, such as the rawQuery or msgtime parse
                // throwing.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return latestMessageArray;
        }
        return null;
    }

    /**
     * 修改会话数据
     *
     * @param values
     * @param guestUserID
     */
    public synchronized void updateRecentContact(ContentValues values, String guestUserID) {
        // Matches rows by guest id. When no row matches, the call changes nothing, and the count
        // of updated rows is not used.
        Logger.debug("DatabaseOperator # updateRecentContact # values: " + values + "; guestUserID: " + guestUserID);
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
            db.update("recentcontact", values, "guestuserid=?", new String[]{guestUserID});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增会话数据
     *
     * @param chatConfig
     * @param loginUserId
     * @param sessionId
     */
    public synchronized void addRecentContact(ChatConfig chatConfig, String loginUserId, String sessionId) {
        Logger.debug("DatabaseOperator # addRecentContact # guestUserInfo: " + chatConfig + "; currentLoginUserID: " + loginUserId + "; sessionID: " + sessionId);
        try {
            // The write connection is taken before the existence check, and the insert branch
            // below uses it.
            SQLiteDatabase db = DatabaseManager.getInstance().openWritableDatabase();
            ContentValues values = new ContentValues();
            String guestUserID = chatConfig.getGuestUserId();
            values.put("guestuserid", guestUserID);
            values.put("guestusername", chatConfig.getGuestUserName());
            values.put("guestusericon", chatConfig.getGuestUserIcon());
            values.put("source", chatConfig.getSource());
            values.put("devicetype", chatConfig.getDeviceType());
            values.put("gender", chatConfig.getGender());
            values.put("age", chatConfig.getAge());
            values.put("status", chatConfig.getStatus());
            values.put("city", chatConfig.getCity());
            values.put("transferorinvite", chatConfig.getTransferOrInvite());
            values.put("usertype", chatConfig.getUserType());
            values.put("isreport", chatConfig.getIsReport());
            values.put("level", chatConfig.getLevel());
            values.put("sessionid", sessionId);
            values.put("unreadcount", chatConfig.getUnreadCount());
            // Stores the time as text so that the select methods can parse it back with
            // Long.valueOf.
            values.put("recenttime", String.valueOf(chatConfig.getRecentTime()));
            values.put("loginuserid", loginUserId);
            values.put("guestuserinfo", chatConfig.getGuestUserInfo());
            // Works as an insert-or-update keyed by guest id, with the check and the write both
            // under this object's lock.
            boolean isContains = isContainsContact(guestUserID);
            if (isContains) {
                // A positive stored unread count overrides the incoming one. For example, stored 3
                // and incoming 5 writes 3, while stored 0 and incoming 2 writes 2.
                ChatConfig chatConfig2 = selectGuestUserInfo(guestUserID, false);
                if (chatConfig2.getUnreadCount() > 0) {
                    values.put("unreadcount", chatConfig2.getUnreadCount());
                }
                // Updates with the full set of values, including sessionid and loginuserid, which
                // the select methods never read back.
                updateRecentContact(values, guestUserID);
            } else {
                db.insert("recentcontact", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库中是否存在客户会话信息
     *
     * @param guestUserID
     * @return
     */
    public synchronized boolean isContainsContact(String guestUserID) {
        Logger.debug("DatabaseOperator # isContainsContact # guestUserID: " + guestUserID);

        // A null or blank id returns false without querying.
        if (guestUserID != null && guestUserID.trim().length() > 0) {
            boolean isContains = false;
            try {
                SQLiteDatabase db = DatabaseManager.getInstance().openReadableDatabase();
                Cursor cursor = db.query("recentcontact", null, "guestuserid=?", new String[]{guestUserID}, null, null, null);
                // True for one or more matching rows. A query error leaves it false, so a failure
                // reads as "not present".
                isContains = cursor.getCount() > 0;
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isContains;
        }
        return false;
    }

}
