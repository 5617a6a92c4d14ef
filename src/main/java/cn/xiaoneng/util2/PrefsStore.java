/*
 * Wraps one SharedPreferences file chosen by open. The put, putString and save calls write a
 * string with commit, which writes synchronously. isConfigured and the source lookups read the
 * "visitorsource" JSON.
 */
package cn.xiaoneng.util2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named SharedPreferences store of strings. put, putString and save are one operation under the
 * names different parts of the app use. The visitor source of a site is kept in the site's store
 * under "visitorsource" as the JSON the server returns, one object per source key.
 */
public class PrefsStore {
    private SharedPreferences prefs;

    /**
     * If context or name is null, prefs stays null, and every read or write on this store then
     * needs a later successful open.
     */
    public PrefsStore(Context context, String name) {
        open(context, name);
    }

    /**
     * Points this store at the store of the given name; false when there is no context or name.
     */
    public boolean open(Context context, String name) {
        // Returning early leaves any store opened before still in place.
        if (context == null || name == null) {
            return false;
        }
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return true;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit writes to disk before it returns, so a read straight after sees the value.
        prefs.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void save(String key, String value) {
        putString(key, value);
    }

    public boolean isConfigured(Context context, String name) {
        // Opens the store named here as a side effect, so later calls on this object use that
        // store.
        return open(context, name) && contains("visitorsource");
    }

    public boolean isValidSourceKey(String key) {
        return getSourceJson(key) != null;
    }

    public String getSourceJson(String key) {
        try {
            // A missing "visitorsource" reads as "{}". Example: with {"a":{"x":1}} stored, key "a"
            // gives {"x":1}, while key "b", a non-object value or unparseable stored text throws
            // JSONException and gives null.
            return new JSONObject(getString("visitorsource", "{}")).getJSONObject(key).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
