/*
 * Static helpers and process-wide state for the SDK. They shut down the chat, connection and
 * message-handler singletons, stop the background service, check for a newer version, show a
 * single shared loading dialog, restore the saved login user and load the asset configuration.
 * loadT2DConfig fills GlobalParams from an asset file, and getVersionInfo and getCurrentLoginUser
 * then read those values (updateUrl, encryptionType), so it must run first. showLoadingDialog and
 * dismissLoadingDialog share the static loadingDialog field. The many public static fields are
 * plain mutable globals with no synchronization.
 */
package cn.xiaoneng.leavemsg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.activity.BaseActivity;
import cn.xiaoneng.activity.ConsultationActivity;
import cn.xiaoneng.activity.LeaveMsgHandleActivity;
import cn.xiaoneng.activity.LoginActivity;
import cn.xiaoneng.activity.ScreenNotificationActivity;
import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.callback.ChatController;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.consult.TimeValue;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.handler.T2DMessageHandler;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.parser.XmlParser;
import cn.xiaoneng.services.MyService;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Md5Util;
import cn.xiaoneng.util2.PrefsStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppUtil {

	public static int retryLimit = 100;
	public static String dotText = "..";
	public static String loadingText = "...";
	/**
	 * Seven distinct state codes, 1 through 7; they are public and non-final, so any code can
	 * reassign them.
	 */
	public static int stateReady = 0x01;
	public static int stateConnecting = 0x02;
	public static int stateLogin = 0x03;
	public static int stateChat = 0x04;
	public static int stateLeaveMsg = 0x05;
	public static int stateTransfer = 0x06;
	public static int stateError = 0x07;
	public static TimeValue serverTimeOffset = new TimeValue();
	public static int networkType = 0;
	public static int pendingCount = 0;
	public static int unreadCount = 0;
	public static int lastState = 0;
	public static String lastErrorText = "";
	public static int retryCount = 0;
	public static int lastSessionState = -1;
	public static int sessionState = -1;
	public static int connectionState = -1;
	public static int flagCounter = 0;
	public static int lastStatus = -1;
	public static int pendingFlag = 0;
	public static boolean isActive = false;
	public static int stateVersion = 1;
	public static int pollInterval = -1;
	public static int lastPollTime = -1;
	public static int lastNotifyId = -1;
	public static int lastRetryCount = 0;
	public static boolean isConnected = false;
	public static int serviceState = 0;
	public static boolean isUpdating = false;
	public static int minVersionState = 1;
	public static int lastSeqNo = -1;
	public static int lastMsgId = -1;
	public static int lastSessionId = -1;
	public static int lastUserId = -1;
	public static int loginFlag = 0;
	public static int chatFlag = 0;
	public static boolean isForeground = false;
	public static boolean isNetworkOk = true;
	public static boolean isScreenLocked = false;
	public static boolean isAutoLogin = true;
	public static int tempState = 0;
	public static boolean isRunning = false;
	public static boolean isPaused = false;
	public static boolean isClosing = false;

	public static String mqttServerUrl = "tcp://203.0.113.1:1883";
	public static String mqttBackupUrl = "tcp://203.0.113.1:1883";
	public static String appVersion = "3.2.1407010001";

	/**
	 * Only the most recently shown dialog is kept here; showing another overwrites this reference,
	 * and the earlier one can then no longer be closed through dismissLoadingDialog.
	 */
	public static Dialog loadingDialog = null;

	/**
	 * Activity class names are taken from the classes themselves, so they follow any rename of
	 * those classes.
	 */
	public static String chatActivityClassName = BaseActivity.class.getName();
	public static String loginActivityClassName = LoginActivity.class.getName();
	public static String consultationActivityClassName = ConsultationActivity.class.getName();
	public static String leaveMsgActivityClassName = LeaveMsgHandleActivity.class.getName();
	public static String screenNotifyActivityClassName = ScreenNotificationActivity.class.getName();

	/**
	 * 关闭SDK所有资源
	 */
	public static void closeAppResources() {
		Log.i("closeapp", "XNData # closeAppResource # in");
		// The logged-in flag is cleared first. The controller is then closed, the connection
		// manager destroyed and the message handler's instance cleared, in that order.
		GlobalParams.isLoggedIn = false;
		ChatController cp = ChatControllerProvider.getInstance();
		cp.close();
		T2DConnectionManager.getInstance().destroy();
		T2DMessageHandler.getInstance().clearInstance();
	}

	public static void stopMyService(Context context) {
        // Below API 18 the service class itself is stopped; from 18 on the nested InnerService is
        // stopped instead. For example, API 17 stops MyService and API 19 stops
        // MyService.InnerService.
        if (Build.VERSION.SDK_INT < 18) {
            context.stopService(new Intent(context, MyService.class));
        } else {
            context.stopService(new Intent(context, MyService.InnerService.class));
        }
    }

	public static void getVersionInfo(Context context, Handler handler, String siteid, String userId) {
		// A null, empty or blank siteid sends no request at all, so the handler receives nothing.
		if (siteid == null || siteid.trim().length() == 0)
			return;

		StringBuilder builder = new StringBuilder();
		// updateUrl is filled by loadT2DConfig, which must have run before this method.
		builder.append(GlobalParams.updateUrl); // 更新检查地址
		builder.append("?siteid=").append(siteid); // 企业ID
		builder.append("&userid=").append(userId); // 用户名
		builder.append("&version=").append(XNApplication.versionName); // 版本号
		// The current time as rnd makes every request URL distinct, so a cached answer is not
		// reused.
		builder.append("&rnd=").append(System.currentTimeMillis());
		String updateUrl = builder.toString();
		Logger.debug("XNData # getVersionInfo # updateUrl: " + updateUrl);
		// The method returns nothing; the outcome is reported only through the handler passed in,
		// both directly and wrapped in HttpHandlerWrapper.
		HttpClient.getInstance().request(new HttpHandlerWrapper(handler), updateUrl, handler);
	}

	/**
	 * 启动下载任务
	 */
	public static void startDownload(Context context, String downUrl, String savePath, String fileName, ProgressBar progressBar) {
		// The task receives the URL, the target directory and the file name in that order,
		// together with the ProgressBar.
		ApkDownloadTask task = new ApkDownloadTask(context, progressBar);
		task.execute(downUrl, savePath, fileName);
	}

	/**
	 * 判断是否有新版本
	 */
	public static boolean isNewerVersion(Map result) {
		// A null map, or a missing or blank androidversion entry, counts as no newer version.
		if (result == null)
			return false;

		boolean isNewer = false; // 是否有新版本
		String serverVersion = (String) result.get("androidversion");
		if (serverVersion != null && serverVersion.trim().length() != 0) {
			if (serverVersion.equals(XNApplication.versionName)) {
				isNewer = false;
			} else {
				// Versions are compared numerically, segment by segment, over the shorter length;
				// the dot is escaped because split takes a regular expression. Server 3.2.10
				// against app 3.2.9 stops at 10 > 9 and returns true, although plain string order
				// would rank them the other way.
				String[] serVers = serverVersion.split("\\.");
				String[] appVers = XNApplication.versionName.split("\\.");
				int serVer = 0;
				int appVer = 0;
				int ln = serVers.length < appVers.length ? serVers.length : appVers.length;
				for (int j = 0; j < ln; j++) {
					try {
						serVer = Integer.parseInt(serVers[j]);
						appVer = Integer.parseInt(appVers[j]);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					if (serVer > appVer) {
						isNewer = true;
						break;
					} else if (serVer < appVer) {
						isNewer = false;
						break;
					}
				}
				// The values are equal here only when every compared segment matched, so the
				// longer version wins. Server 3.2.1 against app 3.2 gives true, and server 3.2
				// against app 3.2.1 gives false.
				if (serVer == appVer) {
					isNewer = serVers.length > appVers.length;
				}
			}

		}
		return isNewer;
	}

	private static Dialog createLoadingDialog(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);

		// The dialog's content view is this inner dialog_view layout, not the inflated root v.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog exists, so it is already running when the dialog
		// appears.
		spaceshipImage.startAnimation(animation);

		tipTextView.setText(message);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The dialog cannot be cancelled, so the back key does not close it; callers must call
		// dismissLoadingDialog.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;
	}

	public static void showLoadingDialog(Context context, String message) {
		// Each call builds a new dialog and replaces the shared reference without dismissing a
		// dialog that is already showing.
		loadingDialog = createLoadingDialog(context, message);
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		// Does nothing when no dialog was ever shown or the last one is already closed.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * 获取当前保存的登录用户信息
	 */
	public static LoginUser getCurrentLoginUser() {
		LoginUser loginUser = null;
		PrefsStore prefsStore = new PrefsStore(XNApplication.instance, GlobalParams.storeName);
		// The stored value is a JSON object keyed by user, and only the first key's object is
		// read. A parse error or a missing required field (siteid, pureuserid, pwd, isremember,
		// usericon) makes the result null.
		if (prefsStore.contains("currentloginuser")) {
			String userMsg = prefsStore.getString("currentloginuser");
			try {
				JSONObject userJson = new JSONObject(userMsg);
				Iterator it = userJson.keys();
				if (it.hasNext()) {
					loginUser = new LoginUser();
					JSONObject itemJson = (JSONObject) userJson.get((String) it.next());
					String siteid = itemJson.getString("siteid");
					String pureuserid = itemJson.getString("pureuserid");
					String pwd = itemJson.getString("pwd");
					loginUser.siteId = siteid;
					loginUser.pureUserId = pureuserid;
					// siteKey joins the site id, a fixed tag, T2D and the user id with
					// underscores.
					loginUser.siteKey = siteid + "_" + "ISME9754" + "_" + "T2D" + "_" + pureuserid;
					loginUser.password = pwd;
					loginUser.isRemember = itemJson.getInt("isremember");
					loginUser.userIcon = itemJson.getString("usericon");
					// status is optional; when it is absent, the LoginUser default is kept.
					loginUser.status = itemJson.optInt("status", loginUser.status);
					// loginTime is the moment of this read, not a stored login time.
					loginUser.loginTime = String.valueOf(System.currentTimeMillis());
					loginUser.encryptionType = GlobalParams.encryptionType;
					loginUser.machineId = XNApplication.getMachineId();
					loginUser.version = XNApplication.versionLabel;
					// The MD5 hex of siteKey, password and machine id concatenated is filled only
					// when encryptionType is 0; otherwise encryptedPassword keeps its default.
					if (GlobalParams.encryptionType == 0) {
						loginUser.encryptedPassword = Md5Util.md5(loginUser.siteKey + pwd + loginUser.machineId);
					}
					// The optional server entry is itself a JSON string. Each field uses
					// optString, so a missing server becomes an empty string.
					String serverString = itemJson.optString("server");
					if (serverString != null && serverString.trim().length() > 0) {
						JSONObject serverJSON = new JSONObject(serverString);
						loginUser.t2dServer = serverJSON.optString("t2dserver");
						loginUser.tchatServer = serverJSON.optString("tchatserver");
						loginUser.crmServer = serverJSON.optString("crmserver");
						loginUser.managerServer = serverJSON.optString("managerserver");
						loginUser.fileServer = serverJSON.optString("fileserver");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				loginUser = null;
			}
		}
		return loginUser;
	}

	/**
	 * 从配置文件中载入各种配置信息
	 */
	public static void loadT2DConfig(Context context) {
		try {
			// The asset is parsed into a flat map under the config root. The encryption entry must
			// be present and numeric, because only IOException is handled here.
			HashMap map = (HashMap) XmlParser.parseXmlToMap(context.getAssets().open("t2dconfig.xml"), "config");
			GlobalParams.encryptionType = Integer.valueOf((String) map.get("encryption"));
			GlobalParams.flashServerUrl = (String) map.get("flashServerURL");
			GlobalParams.updateUrl = (String) map.get("updateurl");
			GlobalParams.feedbackUrl = (String) map.get("feedbackurl");
			GlobalParams.versionLabel = (String) map.get("versionLable");
			GlobalParams.versionNumber =(String)map.get("versionNumber");
			GlobalParams.imageUploadFileName = (String) map.get("imageuploadfilename");
			Logger.debug("XNData # getT2DConfig # ENCRYPTION: " + GlobalParams.encryptionType
					+ "; FLASH_SERVER_URL: " + GlobalParams.flashServerUrl + "; UPDATE_URL: "
					+ GlobalParams.updateUrl + "; IMAGE_UPLOAD_FILE_NAME: " + GlobalParams.imageUploadFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断屏幕是否点亮
	 * 
	 * @return true表示屏幕点亮，否则表示息屏
	 */
	public static boolean isScreenOn(Context context) {
		boolean isScreenOn = false;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20 on; older levels use isScreenOn.
		if (Build.VERSION.SDK_INT < 20) {
			isScreenOn = pm.isScreenOn();
		} else {
			isScreenOn = pm.isInteractive();
		}
		Logger.log("XNData # isScreenOn # isScreenOn: " + isScreenOn);
		return isScreenOn;
	}
}
