/*
 * Opens a SQLite database file and builds its schema from statements the caller supplies.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower
 * than version. The upgrade drops the listed tables, losing their rows, and reruns every create
 * statement.
 */
package cn.xiaoneng.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description 数据库帮助类: creates the given tables in the named database file
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private String[] createSqls;
    private String[] tableNames;

    /**
     * createSqls are run in order on creation. tableNames are the tables dropped before they are
     * created again on an upgrade.
     */
    public DatabaseHelper(Context context, String dbName, int version, String[] createSqls, String[] tableNames) {
        super(context, dbName, null, version);
        this.createSqls = createSqls;
        this.tableNames = tableNames;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createSqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String tableName : tableNames) {
            // IF EXISTS lets a listed table that the old schema never had be dropped without
            // failing.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(db);
    }
}
