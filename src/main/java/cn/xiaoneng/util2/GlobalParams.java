/*
 * Holds process-wide configuration and session values as public statics, filled by other code such
 * as AppUtil.loadT2DConfig. It also has a lazily created singleton that owns the recent-contact
 * database. init builds a DatabaseHelper with the single recentcontact table and a
 * RecentContactDao over it, and calling it again closes the previous database first. The static
 * fields are read and written without synchronization.
 */
package cn.xiaoneng.util2;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.xiaoneng.database.DatabaseHelper;
import cn.xiaoneng.database.DatabaseManager;
import cn.xiaoneng.database.RecentContactDao;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.parser.ServerInfoParser;

import java.util.HashSet;
import java.util.UUID;

public class GlobalParams {

	private static GlobalParams instance = null;
	public static Application application = null;
	public static boolean isDebug = false;
	public static boolean isLoggedIn = false;
	public static LoginUser loginUser = null;
	public static String lastLoginTime = null;
	/**
	 * A random UUID string has 36 characters in 8-4-4-4-12 groups, so the first 23 keep the first
	 * four groups with their hyphens. It is generated anew each time the class loads and differs
	 * on every app start.
	 */
	public static String deviceUuid = UUID.randomUUID().toString().substring(0, 23);
	public static String storeName = null;
	public static String systemUrlStoreName = null;
	public static ServerInfoParser serverInfoParser = null;
	/**
	 * Computed once at class load. It always ends with a slash, so file names can be appended
	 * directly, as FileUtil.readFile requires.
	 */
	public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xiaoneng/";
	public static int encryptionType = 0; // 加密类型
	public static String flashServerUrl = null;
	public static String updateUrl = null; // 升级检查地址
	public static String feedbackUrl = null; // 问题反馈地址
	public static String versionLabel = null;
	public static String versionNumber = null;
	public static String imageUploadFileName = null;
	public static String t2dServer = null;
	public static String tchatServer = null;
	public static String crmServer = null;
	public static String manageServer = null;
	public static String fileServer = null;
	public static HashSet contactSet = new HashSet();
	/**
	 * Unlike its neighbours this is an instance field, set only by init on the singleton.
	 */
	public RecentContactDao recentContactDao = null;
	public static int lastAppStatus = 0;
	public static int lastNetworkStatus = 0;
	public static int flashServerTriesLeft = 1;

	private DatabaseHelper databaseHelper = null;

	/**
	 * IF NOT EXISTS leaves an existing table untouched. gender and age default to -1 and
	 * unreadcount to 0 when a row omits them.
	 */
	private final String createTableSql = "CREATE TABLE IF NOT EXISTS recentcontact" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, guestuserid TEXT, guestusername TEXT, guestusericon TEXT, source TEXT, devicetype TEXT"
			+ ", gender INTEGER DEFAULT (-1), age INTEGER DEFAULT (-1), status INTEGER, city TEXT, transferorinvite INTEGER, usertype TEXT, isreport INTEGER"
			+ ", level INTEGER, sessionid TEXT, unreadcount INTEGER DEFAULT 0, recenttime TEXT, loginuserid TEXT, guestuserinfo TEXT"
			+ ", params1 TEXT, params2 TEXT, params3 TEXT, params4 TEXT, params5 TEXT, params6 TEXT)";

	/**
	 * The instance is created on the first call, without locking.
	 */
	public static GlobalParams getInstance() {
		if (instance == null) {
			instance = new GlobalParams();
		}
		return instance;
	}

	private GlobalParams() {

	}

	/**
	 * 获取用户ID平台号
	 */
	public String decodeUserId(String userID, String split) {
		Logger.debug("GlobalParams # decodeUserID # userID: " + userID + "; split: " + split);
		if (userID == null || userID.trim().length() <= 0)
			return null;
		// split treats the separator as a regular expression, so characters such as . or | must be
		// escaped. For example, abc_123 with _ returns abc, and a string without the separator is
		// returned whole.
		String[] eles = userID.split(split);
		if (eles != null && eles.length > 0)
			return eles[0];

		return null;
	}

	/**
	 * 初始化
	 */
	public void init(Context context, String dbName, int dbVersion) {
		// A DAO left by an earlier init means a database is open, so it is closed before the
		// helper is replaced.
		if (recentContactDao != null)
			DatabaseManager.getInstance().closeDatabase();

		String[] createTableSQLs = new String[] {createTableSql};
		String[] tableNames = new String[] {"recentcontact"};
		databaseHelper = new DatabaseHelper(context, dbName, dbVersion, createTableSQLs, tableNames);
		recentContactDao = new RecentContactDao(databaseHelper);
		// The database is requested here so that it is opened as part of init rather than on first
		// DAO use.
		databaseHelper.getReadableDatabase();
	}

}
