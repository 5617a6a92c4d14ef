package cn.xiaoneng.util2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtil {

	/**
	 * The size is cached after the first call and the same array is always returned. Later
	 * rotation is not reflected, and callers share the array.
	 */
	private static int[] ss = new int[2];
	
	/**
	 * Rounds to the nearest pixel. For example, 16 dp at density 1.5 gives 24 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (0.5F + dp
				* context.getResources().getDisplayMetrics().density);
	}	

	public static String getStatusText(int status) {

		return ((status == 20) ? "跟进中"
				: ((status == 10) ? "未解决" : ((status == 30) ? "已解决" : "")));

	}

	/**
	 * Collects the attributes of <msg> and the text of msg, msgtype and evaluate into one flat
	 * map. When a key repeats, the later value wins.
	 */
	public static Map parseMessageXml(String text) {
		
		// Every '&' is escaped so that bare ampersands do not stop the parser. An existing "&amp;"
		// therefore becomes "&amp;amp;".
		text = text.replace("&", "&amp;");
		
		Map map = new HashMap();

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		// The bytes use the platform default charset, while the parser is told utf-8.
		ByteArrayInputStream stream = new ByteArrayInputStream(text.getBytes());
		
		Logger.debug("server7=");
		
		int eventType = 0;
		try {
			parser.setInput(stream, "utf-8"); 
			eventType = parser.getEventType();
		} catch (Exception e) {
			Logger.error("Exception pullFromXMLToMap eventType1:"
					+ e.toString());
		}

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				if ("msg".equals(parser.getName())) {

					try {

						
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							map.put(parser.getAttributeName(i),
									parser.getAttributeValue(i));
						}
						// The type attribute must be present and numeric, otherwise the msg text
						// is skipped and the error is logged. Type 5 skips nextText, so the loop
						// walks into the element's children.
						if (Integer.parseInt(((String) map.get("type"))) != 5) {
							map.put(parser.getName(), parser.nextText());
						}

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap msg:"
								+ e.toString());

					}
				}
				if ("msgtype".equals(parser.getName())) {

					try {

						map.put(parser.getName(), parser.nextText());

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap msgtype:"
								+ e.toString());

					}
				}

				if ("evaluate".equals(parser.getName())) {

					try {

						map.put(parser.getName(), parser.nextText());

					} catch (Exception e) {

						Logger.error("Exception pullFromXMLToMap evaluate:"
								+ e.toString());

					}
				}

				break;

			case XmlPullParser.END_TAG:

				break;
			}

			try {
				eventType = parser.next(); // 进入下一个元素并触发相应事件
			} catch (Exception e) {
				Logger.error("Exception pullFromXMLToMap eventType2:"
						+ e.toString());
				// The parser does not move past an error, so reading stops with what was read.
				break;
			}
		}

		return map;
	}

	/**
	 * A non-blank xmlstring takes precedence over in. Blank tag, or no input at all, returns null.
	 * Every element other than tag is stored by name with its text. An element with child elements
	 * makes nextText throw, and it is skipped.
	 */
	public static Map parseXmlByTag(String tag, String xmlstring, InputStream in) {

		if (tag == null || tag.trim().length() == 0) {
			return null;
		}

		if (xmlstring != null && xmlstring.trim().length() != 0) {
			in = new ByteArrayInputStream(xmlstring.getBytes());
		}

		if (in == null) {
			return null;
		}

		Map map = new HashMap();
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		Logger.debug("server7=");
		int eventType = 0;// 激发事件类型
		try {
			parser.setInput(in, "utf-8"); // 设置输入流数据,并设置编码类型
			eventType = parser.getEventType();
		} catch (Exception e) {
			Logger.warn("Exception pullFromXMLToMap:", e.toString());
		}

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				if (!tag.equals(parser.getName())) {
					try {
						map.put(parser.getName(), new String(parser.nextText()));
					} catch (Exception e) {
						Logger.warn("Exception pullFromXMLToMap:", e.toString());
					}
				}
				break;

			case XmlPullParser.END_TAG:

				break;
			}

			try {
				eventType = parser.next(); // 进入下一个元素并触发相应事件
			} catch (Exception e) {
				Logger.warn("Exception pullFromXMLToMap:", e.toString());
				// The parser does not move past an error, so reading stops with what was read.
				break;
			}
		}

		return map;
	}

	/**
	 * The context must be an Activity, otherwise the cast throws.
	 */
	public static int[] getScreenSize(Context context) {
		if (ss[0] == 0 && ss[1] == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			ss[0] = metrics.widthPixels;
			ss[1] = metrics.heightPixels;
		}
		return ss;
	}


	/**
	 * For example, 24 px at density 1.5 gives 16 dp.
	 */
	public static int pxToDp(Context context, float px) {
		return (int) (0.5F + px
				/ context.getResources().getDisplayMetrics().density);
	}

	public static String getSatisfactionText(int level) {

		return ((level == 5) ? "非常满意"
				: ((level == 4) ? "满意"
						: ((level == 3) ? "一般"
								: ((level == 2) ? "不满意"
										: ((level == 1) ? "非常不满意" : "")))));

	}

	public static boolean containsIsmeId(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			if (settingid.contains("_ISME9754_")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean isT2dId(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			// Matches only with the trailing underscore. An id ending in "_ISME9754_T2D" is not
			// matched here, though MyUtil.hasT2dMarker matches it.
			if (settingid.contains("_ISME9754_T2D_")) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean isIsmeNotT2d(final String settingid) {
		if (settingid == null) {
			return false;
		} else {
			final boolean isisme = settingid.contains("_ISME9754_");
			final boolean ist2d = settingid.contains("_ISME9754_T2D_");

			if (isisme && !ist2d) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Keeps the first two underscore-separated fields, so "ab_1234_x" gives "ab_1234". With fewer
	 * than two underscores, substring throws and null is returned.
	 */
	public static String getSiteIdFromSettingId(final String settingid) {

		try{
			if (settingid == null || settingid.trim().length() == 0) {
				return null;
			}
			String siteid = null;

			String str = settingid.substring(0, settingid.indexOf("_"));
			str += "_"
					+ settingid.substring(settingid.indexOf("_") + 1,
							settingid.indexOf("_",
									settingid.indexOf("_") + 1));

			siteid = str;

			return siteid;
		}catch(Exception e){
			Logger.error("Exception getSiteidFromSettingid:" + e.toString());
		}
		return null;
	}}
