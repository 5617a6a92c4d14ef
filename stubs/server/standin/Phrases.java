package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quick replies and consult types (S9) that agents get, from stubs/server/phrases.json:
 * {"fastreply":[group..],"chatsummary":[group..]}, a group being {"name","labels":[text..],"groups":[group..]}
 * (only consult types nest). Ids are positions: "2", "2.1", .... Submitted chat summaries are recorded.
 */
class Phrases {
	static final String DEFAULT_FILE = "stubs/server/phrases.json";

	private final JSONObject data;
	private final List<Map<String, String>> summaries = new ArrayList<Map<String, String>>();

	Phrases(Path file) throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad phrases file " + file + ": " + e.getMessage(), e);
		}
	}

	/** "fastreply" as <TOP><group id name><label id>text</label>..</group>..</TOP>, "chatsummary" as <consulttype> with nested groups. */
	String xml(String kind) {
		String top = "fastreply".equals(kind) ? "TOP" : "consulttype";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + top + ">");
		try {
			appendGroups(xml, data.optJSONArray(kind), "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return xml.append("</").append(top).append(">").toString();
	}

	private static void appendGroups(StringBuilder xml, JSONArray groups, String parentId) throws JSONException {
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			String id = parentId + (i + 1);
			xml.append("<group id=\"").append(id).append("\" name=\"").append(escape(group.getString("name"))).append("\">");
			JSONArray subGroups = group.optJSONArray("groups");
			appendGroups(xml, subGroups, id + ".");
			JSONArray labels = group.optJSONArray("labels");
			for (int j = 0; labels != null && j < labels.length(); j++) {
				int n = (subGroups == null ? 0 : subGroups.length()) + j + 1;
				xml.append("<label id=\"").append(id).append('.').append(n).append("\">").append(escape(labels.getString(j))).append("</label>");
			}
			xml.append("</group>");
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Records a chat summary (userid, sessionid, consulttype, consulttypeid); result 0 unless the type is a consult-type label. */
	synchronized String submit(Map<String, String> query) {
		boolean known = xml("chatsummary").contains("<label id=\"" + query.get("consulttypeid") + "\">" + escape(String.valueOf(query.get("consulttype"))) + "<");
		if (known) {
			summaries.add(query);
		}
		return "{\"result\":" + (known ? 1 : 0) + "}";
	}

	synchronized List<Map<String, String>> getSummaries() {
		return new ArrayList<Map<String, String>>(summaries);
	}
}
