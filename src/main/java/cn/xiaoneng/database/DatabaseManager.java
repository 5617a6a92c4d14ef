/*
 * Keeps one process-wide manager around a SQLiteOpenHelper and hands out a shared SQLiteDatabase
 * under a reference count. initialize must run before getInstance. Each open call is meant to be
 * paired with one closeDatabase call, and only the last close releases the connection. The helper
 * is static and shared by every instance.
 */
package cn.xiaoneng.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description 数据库管理类
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Number of callers holding the database. The first open obtains it and the drop back to zero
     * closes it.
     */
    private AtomicInteger refCount = new AtomicInteger();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            // Fails fast rather than returning null, so callers need no null check but must
            // initialize first.
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Replaces both the helper and the instance. The new instance starts with a zero count and no
     * database, whatever the old one still holds open.
     */
    public static synchronized void initialize(SQLiteOpenHelper helper) {
        DatabaseManager.helper = null;
        DatabaseManager.helper = helper;
        instance = null;
        instance = new DatabaseManager();
    }

    /**
     * 判断数据库是否存在
     *
     * @param context
     * @param databaseName
     * @return
     */
    public static boolean isDatabaseExists(Context context, String databaseName) {
        File file = context.getDatabasePath(databaseName);
        return file.exists();
    }

    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    public boolean isTableExists(String tableName) {
        boolean result = false;
        Cursor cursor = null;
        // A null or blank name returns false without querying.
        if (tableName == null || "".equals(tableName.trim())) {
            return result;
        }
        String sql = "select count(*) as c from sqlite_master where type = 'table' and name = ?";
        try {
            // Uses the helper directly rather than the counted open, so this check never changes
            // refCount. The trimmed name is bound as a parameter.
            cursor = helper.getReadableDatabase().rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any query error is swallowed and reported as false.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public synchronized SQLiteDatabase openWritableDatabase() {
        // Only the caller that takes the count from 0 to 1 obtains a connection. Later callers get
        // that same object, whichever of the two open methods they use.
        if (refCount.incrementAndGet() == 1) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized SQLiteDatabase openReadableDatabase() {
        if (refCount.incrementAndGet() == 1) {
            database = helper.getReadableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Closes only when the last holder releases. An open without a matching close keeps the
        // connection alive.
        if (refCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

}
