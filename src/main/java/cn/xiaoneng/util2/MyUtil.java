/*
 * Android client helpers. They report the network type, make client and machine ids and persist
 * them through PrefsStore, look up visitor source icons from per-site JSON, rewrite URLs and fill
 * URL placeholders, and run small string checks. getMachineId and getClientId reuse a stored id
 * that is at least 23 characters long. Otherwise they generate a new id and save it, and after an
 * exception they return a generated id without saving it. getVisitorSourceAddress turns a device
 * type into a source key and an icon key, and getVisitorSourceUrl resolves them.
 */
package cn.xiaoneng.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyUtil {

	private static long timestamp = 0L;

	public static String loginUserIcon = null;

	public static long timeDelta = Long.MAX_VALUE;

	/**
	 * Floors a value in [min, max). With integer bounds 1 and 5 it returns 1.0, 2.0, 3.0 or 4.0,
	 * and it never returns max itself.
	 */
	public static double randomInRange(final double min, final double max) {
		return Math.floor(Math.random() * (max - min) + min);
	}

	public static int getNetworkType(final Context context) {

		int cv = 0;
		try {
			final ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			final NetworkInfo info = manager.getActiveNetworkInfo();

			// The result stays 0 when there is no connected active network, and also when the
			// lookup throws.
			if (info != null && info.isConnected()) {
				final String typeName = info.getTypeName();
				// 1：WIFI，2：MOBILE，其他：0
				cv = typeName.equalsIgnoreCase("WIFI") ? 1
						: (typeName.equalsIgnoreCase("MOBILE") ? 2 : 0);
			}
		} catch (final Exception e) {
			Logger.error("Exception ", e.toString());
		}

		return cv;
	}

	/**
	 * Joins two random ints in [0, 1e9) and one in [0, 100000) with no zero padding. The length
	 * therefore varies from 3 to 23 digits.
	 */
	private static String generateRandomId() {
		String id = null;
		try {
			if (id == null || id.length() == 0) {
				id = (int) (Math.random() * 1000 * 1000 * 1000) + ""
						+ (int) (Math.random() * 1000 * 1000 * 1000) + ""
						+ (int) (Math.random() * 1000 * 100);
			}
		} catch (final Exception e) {
			Logger.debug("Exception ", e.toString());
			id = (int) (Math.random() * 1000 * 1000 * 1000) + ""
					+ (int) (Math.random() * 1000 * 1000 * 1000) + ""
					+ (int) (Math.random() * 1000 * 100);
		}
		return id;
	}

	public static String getMachineId(final Context context, String preferName) {
		String id = null;
		try {

			// A null or blank store name falls back to "XNmachineid".
			if (preferName == null || preferName.trim().length() == 0) {
				preferName = "XNmachineid";
			}
			PrefsStore store = new PrefsStore(context, preferName);

			id = store.getString("machineid", "");

			// A missing value reads as "" and so fails the 23-character check. The new id is
			// "guest" followed by six concatenated random ints, and it is saved so that later
			// calls return it.
			if ((id == null || id.length() < 23)) {
				id = "guest" + (int) (Math.random() * 1000 * 1000 * 1000)
						+ (int) (Math.random() * 1000 * 1000)
						+ (int) (Math.random() * 1000)
						+ (int) (Math.random() * 1000 * 1000)
						+ (int) (Math.random() * 1000 * 1000 * 1000)
						+ (int) (Math.random() * 1000 * 1000);
				store.putString("machineid", id);
			} else {
				Logger.debug("machineid1=", id);
			}

		} catch (final Exception e) {
			Logger.debug("Exception ", e.toString());
			// This id is not stored, so the next call can produce a different one.
			id = "guest" + (int) (Math.random() * 1000 * 1000 * 1000)
					+ (int) (Math.random() * 1000 * 1000)
					+ (int) (Math.random() * 1000)
					+ (int) (Math.random() * 1000 * 1000)
					+ (int) (Math.random() * 1000 * 1000 * 1000)
					+ (int) (Math.random() * 1000 * 1000);
		}

		return id;
	}

	/**
	 * @param context
	 *            上下文
	 * @param preferName
	 *            本地缓存文件名
	 * @param type
	 *            类型 0：加前缀AS_，1：加前缀AA_
	 */
	public static String getClientId(final Context context, String preferName,
			final int type) {
		String id = null;
		try {
			// A null or blank store name falls back to "XNclientid".
			if (preferName == null || preferName.trim().length() == 0) {
				preferName = "XNclientid";
			}
			PrefsStore store = new PrefsStore(context, preferName);

			id = store.getString("clientid", "");

			if (id == null || id.length() < 23) {

				// A UUID without hyphens is 32 hex characters, so 20 of them are kept. "AS_" plus
				// 20 characters makes 23, which passes the length check on later reads. A type
				// other than 0 or 1 gets no prefix and leaves 20 characters, which is below 23, so
				// a new id is made and saved on every call.
				id = UUID.randomUUID().toString().replaceAll("-", "");
				Logger.debug("clientid2=", id);

				if (id.length() < 23) {
					id = generateRandomId();
				}
				id = id.substring(0, 20);

				if (type == 0) {
					id = "AS_" + id;
				}
				if (type == 1) {
					id = "AA_" + id;
				}

				store.putString("clientid", id);
				Logger.debug("clientid3=", id);
			} else {
				Logger.debug("clientid1=", id);
			}

		} catch (final Exception e) {
			Logger.warn("", "Exception makeClientid:" + e.toString());
			// This id is generated after the failure and returned without being stored.
			id = generateRandomId();
			id = id.substring(0, 20);
			if (type == 0) {
				id = "AS_" + id;
			}
			if (type == 1) {
				id = "AA_" + id;
			}
			Logger.debug("clientid4=", id);
		}

		return id;
	}

	/**
	 * @param context
	 *            上下文
	 * @param siteid
	 *            网站ID
	 * @param refer
	 *            来源
	 * @param type
	 *            来源类型：1：微信、2：APP、3：wap、4：IOS、5：Android
	 */
	public static String getVisitorSourceAddress(final Context context,
			final String siteid, final String refer, final int type) {
		Logger.debug("MyUtil # getVisitorSourceAddress # "
				+ "siteID: " + siteid + "; source: " + refer + "; deviceType: "
				+ type);
		String visitorSource = null;
		// Types 0 and 3 pass the caller's refer through, and type 3 alone uses the "wap_icon" key.
		// Types 1, 2, 4 and 5 use fixed source keys, and any other type uses "input".
		switch (type) {
		case 0:
			visitorSource = getVisitorSourceUrl(context, siteid, refer, "icon");
			break;
		case 1: // weixin
			visitorSource = getVisitorSourceUrl(context, siteid, "weixin",
					"icon");
			break;
		case 2: // app
			visitorSource = getVisitorSourceUrl(context, siteid, "app", "icon");
			break;
		case 3: // wap
			visitorSource = getVisitorSourceUrl(context, siteid, refer,
					"wap_icon");
			break;
		case 4: // ios
			visitorSource = getVisitorSourceUrl(context, siteid, "ios", "icon");
			break;
		case 5:// android
			visitorSource = getVisitorSourceUrl(context, siteid, "android",
					"icon");
			break;
		default:
			visitorSource = getVisitorSourceUrl(context, siteid, "input",
					"icon");
			break;
		}

		return visitorSource;
	}

	/**
	 * Returns null when the site has no stored configuration, when the JSON does not parse, or
	 * when the icon key is absent. In the last case getString throws JSONException, which is
	 * caught.
	 */
	private static String getVisitorSourceUrl(final Context context,
			final String siteid, final String refer, final String iconType) {
		final String result = null;
		Logger.debug("MyUtil # getVisitorSourceURL # " + "siteID: " + siteid
				+ "; sourceKey: " + refer + "; iconKey: " + iconType);

		final PrefsStore store = new PrefsStore(context, siteid);
		if (store.isConfigured(context, siteid)) {
			String key = refer;
			// A null, blank or unrecognised source key falls back to "input".
			if (key == null || key.trim().length() <= 0
					|| !store.isValidSourceKey(key)) {
				key = "input";
			}

			String iconKey = iconType;
			// A null or blank icon key falls back to "icon".
			if (iconKey == null || iconKey.trim().length() <= 0) {
				iconKey = "icon";
			}

			final String json = store.getSourceJson(key);
			try {
				final JSONObject jsonObj = new JSONObject(json);

				return jsonObj.getString(iconKey);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Keeps currentUrl up to its last slash, then swaps that prefix in for nextUrl's own prefix.
	 * With slash "/", current "a/b/c.html" and next "x/y/d.html", the result is "a/b/d.html". With
	 * a null nextUrl it is just "a/b".
	 */
	public static String makeVisitorSourceUrl(final String currentUrl,
			final String nextUrl, final String slash) {

		Logger.debug("MyUtil # makeVisitorSourceURL # " + "reference: "
				+ currentUrl + "; target: " + nextUrl);
		String result = null;
		if (currentUrl == null) {
			result = null;
		} else {

			result = currentUrl.substring(0,
					currentUrl.lastIndexOf(slash, currentUrl.length()));
			if (nextUrl != null) {
				final String text = nextUrl.substring(0,
						nextUrl.lastIndexOf(slash, nextUrl.length()));
				result = nextUrl.replace(text, result);
			}

		}
		return result;
	}

	public static String replaceUrlPlaceholders(final String url,
			final String userid, final String siteid, final String token) {

		String result = null;
		// A null or blank url gives null. Otherwise each placeholder that is present has every one
		// of its occurrences replaced.
		if (url == null || url.trim().length() <= 0) {
			result = null;
		} else {

			result = url;
			if (result.contains("###USERID###")) {
				result = result.replace("###USERID###", userid);
			}
			if (result.contains("###SITEID###")) {
				result = result.replace("###SITEID###", siteid);
			}

			if (result.contains("###TOKEN###")) {
				result = result.replace("###TOKEN###", token);
			}
		}

		return result;
	}

	public static boolean hasT2dMarker(final String clientId) {
		// Matches "_ISME9754_T2D" with no trailing underscore, while XmlUtil.isT2dId requires
		// "_ISME9754_T2D_".
		return clientId != null && clientId.length() > 0 && clientId.indexOf("_ISME9754_T2D") >= 0;
	}

	public static String stripSeparators(String param) {
		if (param != null) {
			if (param.contains("-")) {
				param = param.replace("-", "");
			}
			if (param.contains("@")) {
				param = param.replace("@", "");
			}

			if (param.contains(".")) {
				param = param.replace(".", "");
			}
		}
		return param;
	}

}
