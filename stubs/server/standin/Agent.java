package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agent account of the stand-in, read from agents.json: a JSON array of
 * {"site","user","password","nickname","icon","group"} (the last three optional).
 */
class Agent {
	final String site;
	final String user;
	/** Changed by the password-change request. */
	String password;
	final String nickname;
	final String icon;
	final String group;

	Agent(JSONObject json) throws JSONException {
		site = json.getString("site");
		user = json.getString("user");
		password = json.getString("password");
		nickname = json.optString("nickname", user);
		icon = json.optString("icon", "");
		group = json.optString("group", "");
	}

	static List<Agent> load(Path file) throws IOException {
		List<Agent> agents = new ArrayList<Agent>();
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			for (int i = 0; i < array.length(); i++) {
				agents.add(new Agent(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new IOException("bad agents file " + file + ": " + e.getMessage(), e);
		}
		return agents;
	}
}
