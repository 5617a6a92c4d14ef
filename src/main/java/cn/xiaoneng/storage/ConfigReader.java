/*
 * Copies a fixed set of ten keys from the "xnsdkconfig" PrefsStore into a new map that uses the
 * same key names.
 */
package cn.xiaoneng.storage;

import android.content.Context;

import cn.xiaoneng.util2.PrefsStore;

import java.util.HashMap;
import java.util.Map;

public class ConfigReader {

	/**
	 * Never returns null. If the store throws, the map holds only the keys read before the
	 * failure.
	 */
	public static Map readConfigMap(Context context){
		
		Map map = new HashMap();
        try {
            PrefsStore ps = new PrefsStore(context, "xnsdkconfig");
            map.put("xn_flashserver_url_online", ps.getString("xn_flashserver_url_online"));
            map.put("xn_flashserver_url_rd", ps.getString("xn_flashserver_url_rd"));
            map.put("xn_flashserver_url_test", ps.getString("xn_flashserver_url_test"));
            map.put("xn_spname", ps.getString("xn_spname"));
            map.put("xn_trailsessionrefreshtime", ps.getString("xn_trailsessionrefreshtime"));
            map.put("xn_pic_dir", ps.getString("xn_pic_dir"));
            map.put("xn_pic_thumb_dir", ps.getString("xn_pic_thumb_dir"));
            map.put("xn_audio_dir", ps.getString("xn_audio_dir"));
            map.put("xn_file_dir", ps.getString("xn_file_dir"));
            map.put("xn_pic_user_manage_dir", ps.getString("xn_pic_user_manage_dir"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
	}
	
}
