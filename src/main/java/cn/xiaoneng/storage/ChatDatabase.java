/*
 * Stores the chat data in SQLite through the DatabaseHelper it is given. Messages go into tables
 * chosen by ClientManager for a setting id, session JSON goes into chatSessionsInfo keyed by
 * settingid, and the basic info JSON goes into basicInfo. Each message is saved as type-specific
 * JSON next to its id, user, setting, session and timestamp. Loading reads the rows in time order
 * and rebuilds each one by the type found in its JSON. Saves check whether a row exists and then
 * update or insert it. Most methods catch and log exceptions, so a loader's null means failure and
 * an empty result means no rows.
 */
package cn.xiaoneng.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.FileMessage;
import cn.xiaoneng.message.LinkMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.StyledTextMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.util2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatDatabase {

    /**
     * The chat database keeps its own helper: the shared DatabaseManager holds the agent's
     * database (GlobalParams.init), which must stay in place.
     */
    private DatabaseHelper databaseHelper;

    public ChatDatabase(DatabaseHelper databaseHelper) {

        this.databaseHelper = databaseHelper;
    }

    /**
     * Returns the messages ordered by msgtime and then msgid. The result is an empty list when
     * there are no rows and null when any step throws.
     */
    public List loadMessages(String settingId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List list = new ArrayList();

        try {
            db = databaseHelper.getReadableDatabase();
            String msgTableName = ClientManager.getInstance().getMsgTableName(settingId);
            // Only the table named listMsg is filtered by settingid; any other table name returned
            // for the setting is read in full.
            if (msgTableName.equals("listMsg")) {
                cursor = db.rawQuery("select * from " + msgTableName +
                        " where settingid=? order by msgtime,msgid asc", new String[]{settingId});
            } else {
                cursor = db.rawQuery("select * from " + msgTableName + " order by msgtime,msgid asc", null);
            }

            Logger.log("本地消息", "cursor.getCount()=" + cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
                    String msgjson = cursor.getString(cursor.getColumnIndex("msgjson"));
                    // msgtime is read as text and parsed. A non-numeric value throws, and the
                    // whole load then returns null instead of skipping that row.
                    long msgTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("msgtime")));

                    // Rows of types 1, 2, 4, 6 and 7 are rebuilt; rows of any other type are
                    // silently left out of the list.
                    int tableMsgType = BaseMessage.getMsgType(msgjson);
                    switch (tableMsgType) {
                        case 1:
                            StyledTextMessage msg_01 = StyledTextMessage.fromJson(msgId, uid, settingid, sessionid, msgjson, msgTime);
                            list.add(msg_01);
                            break;
                        case 2:
                            PictureMessage msg_02 = PictureMessage.fromJson(msgId, uid, settingid, sessionid, msgjson, msgTime);
                            list.add(msg_02);
                            break;
                        case 4:
                            FileMessage msg_04 = FileMessage.fromJson(msgId, uid, settingid, sessionid, msgjson, msgTime);
                            list.add(msg_04);
                            break;
                        case 6:
                            VoiceMessage msg_06 = VoiceMessage.fromJson(msgId, uid, settingid, sessionid, msgjson, msgTime);
                            list.add(msg_06);
                            break;
                        case 7:
                            LinkMessage msg_07 = LinkMessage.fromJson(msgId, uid, settingid, sessionid, msgjson, msgTime);
                            list.add(msg_07);
                            break;
                    }
                }

                cursor.close();

                return list;
            } else {
                return list;
            }
        } catch (final Exception e) {
            Logger.logError("Exception " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps each settingid to its raw session JSON; if two rows share a settingid, the later row
     * read wins. Returns null when the query throws.
     */
    public Map loadChatSessions() {
        try {
            Map sessions = new HashMap();

            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from chatSessionsInfo", null);

            Logger.log("恢复会话个数", "cursor.getCount()=" + cursor.getCount());

            if (cursor != null && cursor.getCount() > 0) {

                Logger.log("恢复会话个数", "cursor.getCount()2=" + cursor.getCount());

                while (cursor.moveToNext()) {
                    Logger.log("恢复会话个数", "cursor.getCount()3=" + cursor.getCount());

                    String settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                    String jsonStr = cursor.getString(cursor.getColumnIndex("chatinfojson"));
                    Logger.log("恢复会话个数", "settingid,chatinfojson=" + settingid + "," + jsonStr);

                    sessions.put(settingid, jsonStr);
                }

                cursor.close();

                return sessions;
            } else {
                return sessions;
            }
        } catch (final Exception e) {
            Logger.logError("Exception selectChatSessionsInfo " + e.toString());
            return null;
        }
    }

    /**
     * settingId picks the table, while the row stores msg.settingId in its settingid column.
     */
    public void saveMessage(BaseMessage msg, String settingId) {
        if (msg == null) {
            return;
        }

        String json = null;
        Object[] bindArgs = null;
        try {
            // Every type binds the same six values and differs only in its toJson. An unlisted
            // type leaves bindArgs null, so nothing is written.
            switch (msg.msgType) {
                case 1:
                    StyledTextMessage msg_01 = (StyledTextMessage) msg;
                    json = msg_01.toJson();
                    bindArgs = new Object[]{msg.msgId, msg.userId, msg.settingId, msg.sessionId, json, msg.timestamp};


                    break;
                case 2:
                    PictureMessage msg_02 = (PictureMessage) msg;
                    json = msg_02.toJson();
                    bindArgs = new Object[]{msg.msgId, msg.userId, msg.settingId, msg.sessionId, json, msg.timestamp};

                    break;
                case 4:
                    FileMessage msg_04 = (FileMessage) msg;
                    json = msg_04.toJson();
                    bindArgs = new Object[]{msg.msgId, msg.userId, msg.settingId, msg.sessionId, json, msg.timestamp};

                    break;
                case 6:
                    VoiceMessage msg_06 = (VoiceMessage) msg;
                    json = msg_06.toJson();
                    bindArgs = new Object[]{msg.msgId, msg.userId, msg.settingId, msg.sessionId, json, msg.timestamp};

                    break;
                case 7:
                    LinkMessage msg_07 = (LinkMessage) msg;
                    json = msg_07.toJson();
                    bindArgs = new Object[]{msg.msgId, msg.userId, msg.settingId, msg.sessionId, json, msg.timestamp};

                    break;
            }

            if (bindArgs == null || (json == null || json.trim().length() == 0)) {
                return;
            } else {
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                String table_name = ClientManager.getInstance().getMsgTableName(settingId);
                // An existing row has only its msgjson replaced; its time, user and session
                // columns keep their first values.
                if (isMessageMissing(msg.msgId, table_name)) {
                    db.execSQL("insert into " + table_name +
                            "(msgid,uid,settingid,sessionid,msgjson,msgtime)values(?,?,?,?,?,?)", bindArgs);
                } else {
                    ContentValues cv_update = new ContentValues();
                    cv_update.put("msgjson", json);
                    db.update(table_name, cv_update, "msgid=?",
                            new String[]{msg.msgId});
                }

            }
        } catch (final Exception e) {
            Logger.logError("Exception " + e.toString());
        }
    }

    /**
     * Returns true when no row has this msgid. With an empty cursor moveToLast fails, the loop is
     * skipped and true stays. On an exception it returns false, so saveMessage takes the update
     * path.
     */
    public boolean isMessageMissing(String msgid, String table_name) {
        boolean result = true;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " + table_name
                    + " where msgid=?", new String[]{msgid});
            // Both branches break, so the loop runs at most once and checks only the last matching
            // row.
            while (cursor.moveToLast()) {
                String _msgid = cursor.getString(cursor.getColumnIndex("msgid"));
                if (_msgid != null) {
                    result = false;
                    break;
                } else {
                    result = true;
                    break;
                }
            }

            cursor.close();
            return result;
        } catch (final Exception e) {
            Logger.logError("Exception " + e.toString());
        }

        return false;
    }

    /**
     * A blank JSON string is ignored; otherwise hasChatSession picks between update and insert for
     * this settingid.
     */
    public void saveChatSession(String settingid, String chatinfojson) {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (chatinfojson != null && chatinfojson.trim().length() != 0) {
                if (hasChatSession(settingid)) {
                    Logger.log("addChatSessionInfo ", "update chatSessionInfo:", chatinfojson);
                    ContentValues cv = new ContentValues();
                    cv.put("chatinfojson", chatinfojson);
                    db.update("chatSessionsInfo", cv, "settingid=?",
                            new String[]{settingid});
                } else {
                    Logger.log("addChatSessionInfo ", "insert chatSessionInfo:", chatinfojson);
                    db.execSQL("insert into chatSessionsInfo" +
                        "(settingid,chatinfojson)values(?,?)", new Object[] {settingid, chatinfojson});
                }
            }
        } catch (final Exception e) {
            Logger.logError("addChatSessionInfo=" + e.toString());
        }
    }

    /**
     * True when basicInfo has any row at all; false on an exception.
     */
    public boolean hasBasicInfo() {
        boolean result = false;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from basicInfo", null);
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }

            cursor.close();
            return result;
        } catch (final Exception e) {
            Logger.logError("Exception " + e.toString());
        }

        return result;
    }

    public boolean hasChatSession(String settingid) {
        boolean result = false;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from " +
                    "chatSessionsInfo where settingid=?", new String[]{settingid});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }

            cursor.close();
            return result;
        } catch (final Exception e) {
            Logger.logError("Exception checkChatSessionExist " + e.toString());
        }

        return result;
    }

    /**
     * JSON is returned only when basicInfo holds exactly one row. Zero rows, several rows or an
     * exception all give null.
     */
    public String loadBasicInfo() {
        String infoJSON = null;

        try {
            Logger.log("查看", "   3");

            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            Logger.log("查看", "   5");

            Cursor cursor = db.rawQuery("select * from basicInfo", null);

            Logger.log("基础信息", "cursor.getCount()=" + cursor.getCount());

            if (cursor != null && cursor.getCount() == 1) {
                while (cursor.moveToNext()) {
                    String jsonStr = cursor.getString(cursor.getColumnIndex("basicinfojson"));
                    Logger.log("addBasicInfo selectBasicInfo", "basicinfojson:", jsonStr);
                    cursor.close();
                    return jsonStr;
                }

                cursor.close();
            }
        } catch (final Exception e) {
            Logger.logError("Exception checkBasicInfoExist " + e.toString());
        }

        return infoJSON;
    }

    /**
     * The update has no where clause, so it rewrites every basicInfo row; an insert happens only
     * when the table is empty.
     */
    public void saveBasicInfo(String basicinfojson) {
        try {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            if (basicinfojson == null || basicinfojson.trim().length() == 0) {
                return;
            }

            Logger.log("addBasicInfo ", "basicinfojson:", basicinfojson);
            if (hasBasicInfo()) {
                ContentValues cv = new ContentValues();
                cv.put("basicinfojson", basicinfojson);
                db.update("basicInfo", cv, null, null);
            } else {
                db.execSQL("insert into basicInfo(basicinfojson)values(?)", new Object[]{basicinfojson});
            }
        } catch (final Exception e) {
            Logger.logError("Exception addChatSessionInfo=" + e.toString());
        }
    }

    /**
     * Has no try block, so database errors reach the caller, unlike the save methods.
     */
    public void clearChatSessions(){

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("chatSessionsInfo", null, null);

    }

    /**
     * Removes one setting's session row; a settingid with no row deletes nothing.
     */
    public void deleteChatSession(String settingid){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("chatSessionsInfo", "settingid=?", new String[]{settingid});

    }
}
