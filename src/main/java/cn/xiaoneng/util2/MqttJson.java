/*
 * Wraps a JSON message of the form {"method": name, "params": [...]}. One constructor parses an
 * incoming string, and the other two build an outgoing message that toString serializes.
 */
package cn.xiaoneng.util2;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MqttJson {

	private JSONObject json;

	private JSONArray params; // 信息体内容

	private String method; // 接口标识

	public MqttJson(String msg) {
		try {
			// Both method and params are required. If either is missing, the exception is only
			// logged, and method may already be set while params stays null; null or empty input
			// leaves every field null.
			if (msg != null && msg.length() > 0) {
				json = new JSONObject(msg);
				if (json != null) {
					method = json.getString("method");
					JSONArray an = json.getJSONArray("params");
					if (an != null) {
						params = an;
					}
				}
			}
		} catch (Exception e) {
			Log.w("", "Exception :" + e.toString());
		}
	}

	public MqttJson(String method, String[] args) {
		try {
			// The building constructors only fill json, so getMethod and getParams return null on
			// these objects. An empty method leaves the method key out, while params is always
			// written.
			json = new JSONObject();
			if (json != null) {
				if (method != null && method.length() > 0) {
					json.put("method", method);
				}
				json.put("params", new JSONArray(Arrays.asList(args)));
			}
		} catch (Exception e) {
			Logger.error("Exception MQTTJSON", e.toString());
		}
	}

	public MqttJson(String method, JSONArray args) {
		try {
			json = new JSONObject();
			if (json != null) {
				if (method != null && method.length() > 0) {
					json.put("method", method);
				}
				json.put("params", args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMethod() {
		return method;
	}

	public JSONArray getParams() {
		return params;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
