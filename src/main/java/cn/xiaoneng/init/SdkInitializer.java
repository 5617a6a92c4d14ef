/*
 * Restores and configures the chat SDK at startup. restoreSessionIfNeeded reads saved chats
 * through MessageSender, re-initialises and reconnects through ChatControllerProvider, rebuilds
 * every saved ChatSession and can reopen the current one. loadSdkConfig reads the raw xnsdkconfig
 * XML, fills any missing keys with built-in defaults and writes them all into a PrefsStore named
 * "xnsdkconfig". cachedAudioManager is the only shared state, and it is filled lazily on the first
 * pauseMusicPlayback call. The helpers do not depend on each other, so they can be called in any
 * order.
 */
package cn.xiaoneng.init;

import cn.xiaoneng.R;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.PrefsStore;
import cn.xiaoneng.util2.XmlUtil;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

//SDK初始化时调用的类
public class SdkInitializer {

    /**
     * Filled on the first pauseMusicPlayback call and then reused by every later call, whatever
     * context those later calls pass.
     */
    private static AudioManager cachedAudioManager = null;

    /**
     * Returns the current time in epoch milliseconds as a string, with the millisecond part
     * dropped. Formatting with a pattern that stops at seconds and parsing the result back
     * truncates the time, so an instant ending in 123 ms comes back ending in 000. Both steps use
     * the default time zone, so the round trip keeps the same second.
     */
    public static String currentTimestamp() throws ParseException {
        Date nowCal = new Date();
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Date now = sformat.parse(sformat.format(nowCal));

        return now.getTime()+"";
    }
    /**
     * Acts only while music is playing: it requests transient audio focus on the music stream and
     * broadcasts a pause command to music service listeners. When nothing is playing it does
     * nothing.
     */
    public static void pauseMusicPlayback(Context context){
        if(cachedAudioManager == null) {
            cachedAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        boolean isMusicPlayback = cachedAudioManager.isMusicActive();
        if(isMusicPlayback){
            cachedAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Intent normalIntent = new Intent("com.android.music.musicservicecommand");
            normalIntent.putExtra("command", "pause");
            context.sendBroadcast(normalIntent);
        }
    }
    /**
     * Returns false when there are no saved chats or when any step throws, and true otherwise. It
     * re-initialises the SDK with the saved site id, app key, model and server type. It reconnects
     * the user unless suid starts with "guest", and restores every saved session. When
     * restoreCurrent is true, it takes the current session id from the saved basic info and starts
     * that chat again.
     */
    public static boolean restoreSessionIfNeeded(Context context, boolean restoreCurrent, String currentSessionId, int model){
        try{
            Logger.debug("重建", "1");
            Map sessionInfo = MessageSender.getInstance().loadSavedChats(context);  //最基础的用来判断有没有进行过SDK init操作
            if (sessionInfo==null) {
                return false;
            }
            Logger.debug("重建", "2");

            // "basicinfo" holds the SDK and user settings; every other value in the map is one
            // saved chat.
            Map basicInfo = (Map)sessionInfo.get("basicinfo");

            ChatControllerProvider.getInstance().initSDK(context, (String)basicInfo.get("siteid"),(String) basicInfo.get("appkey"),
                    (Integer)basicInfo.get("model"),(Integer)basicInfo.get("servertype"));

            // Guest users are not reconnected; only a non-guest suid is connected, with its saved
            // uname and userlevel. A missing suid throws here and ends in the catch, which returns
            // false.
            if (!((String)basicInfo.get("suid")).startsWith("guest")) {
                ChatControllerProvider.getInstance().connect((String)basicInfo.get("suid"), (String)basicInfo.get("uname"),
                        (Integer)basicInfo.get("userlevel"));
            }

            Logger.debug("重建", "3");

            if (restoreCurrent) {
                Logger.debug("重建", "4");
                currentSessionId = (String)basicInfo.get("currentChatSessionid");
                model =  (Integer)basicInfo.get("model");
            }

            // Removes basicinfo from the map itself, so the loop below sees only chat maps.
            sessionInfo.remove("basicinfo");
            Logger.debug("重建", "5");

            for (Object o : sessionInfo.values()) {
                Map chatInfo = (Map)o;
                Logger.debug("重建", "6");
                // Each saved chat is restored on the session that ChatControllerImpl returns for
                // its chatsessionid. The restore uses the saved setting id and name, kfuid,
                // kfuname and chatparams.
                ChatControllerImpl.getInstance().getSession((String)chatInfo.get("chatsessionid"))
                        .restore(ChatControllerImpl.getInstance(), (String)chatInfo.get("chatsessionid"),
                                (String)chatInfo.get("settingid"), (String)chatInfo.get("settingname"),
                                (String)chatInfo.get("kfuid"), (String)chatInfo.get("kfuname"), (ChatConfig)chatInfo.get("chatparams"));
            }
            Logger.debug("重建", "7");
            if (restoreCurrent) {
                Logger.debug("重建", "8");
                // Runs after the restore loop because settingId, settingName, kfUid, kfName and
                // chatParams are read back from the restored session.
                ChatSession currentSession = ChatControllerImpl.getInstance().getSession(currentSessionId);
                ChatControllerImpl.getInstance().startChat(context, false, true, currentSessionId,currentSession.settingId,currentSession.settingName,currentSession.kfUid,currentSession.kfName
                        ,currentSession.chatParams);

            }
            return true;
        }catch(Exception exce){
            Logger.error("Exception checkNeedReInit ",exce.toString());
            return false;
        }
    }

    public static Map getSdkConfig() {
        return ClientManager.getInstance().loadFlashServerMap();
    }

    public static void loadSdkConfig( Context context )
    {
        try
        {
            InputStream configStream = context.getResources().openRawResource( R.raw.xnsdkconfig );
            Map config = XmlUtil.parseXmlByTag("config", "", configStream);

            PrefsStore prefStore = new PrefsStore(context,"xnsdkconfig");
            // Each key that the XML lacks gets a default here, so every preference written below
            // has a value.
            if( config.get("xn_flashserver_url_online") == null)
            {
                config.put("xn_flashserver_url_online", "http://downt.chat-host.example/t2d/func/getflashserver.php");
            }
            if( config.get("xn_flashserver_url_rd") == null)
            {
                config.put("xn_flashserver_url_rd", "http://downt.rd.chat-host.example/t2d/func/getflashserver.php");
            }
            if( config.get("xn_flashserver_url_test") == null)
            {
                config.put("xn_flashserver_url_test", "http://downtest.chat-host.example/t2d/func/getflashserver.php");
            }

            if( config.get("xn_spname") == null)
            {
                config.put("xn_spname", "XNSDKStore1.0");
            }

            // The default refresh time "24" is stored as a string, like every other value in this
            // store.
            if( config.get("xn_trailsessionrefreshtime") == null)
            {
                config.put("xn_trailsessionrefreshtime", "24");
            }

            if( config.get("xn_pic_dir") == null)
            {
                config.put("xn_pic_dir", "/xnlocalstorage/picture/");
            }

            if( config.get("xn_pic_thumb_dir") == null)
            {
                config.put("xn_pic_thumb_dir", "/xnlocalstorage/picture/thumb/");
            }

            if( config.get("xn_audio_dir") == null )
            {
                config.put("xn_audio_dir", "/xnlocalstorage/recordaudio/");
            }

            if( config.get("xn_file_dir") == null)
            {
                config.put("xn_file_dir", "/xnlocalstorage/file/");
            }

            if( config.get("xn_pic_user_manage_dir") == null )
            {
                config.put("xn_pic_user_manage_dir", "/xnuserstorage/");
            }

            // The server URLs, store name and refresh time are stored as given. The five directory
            // settings are stored as absolute paths by prefixing the external storage root; for
            // example, the default "/xnlocalstorage/picture/" becomes the storage root followed by
            // that path.
            prefStore.putString("xn_flashserver_url_online", (String) config.get("xn_flashserver_url_online"));
            prefStore.putString("xn_flashserver_url_rd", (String) config.get("xn_flashserver_url_rd"));
            prefStore.putString("xn_flashserver_url_test", (String) config.get("xn_flashserver_url_test"));
            prefStore.putString("xn_spname", (String) config.get("xn_spname"));
            prefStore.putString("xn_trailsessionrefreshtime", (String) config.get("xn_trailsessionrefreshtime"));
            prefStore.putString("xn_pic_dir",  Environment.getExternalStorageDirectory().getAbsolutePath() + (String) config.get("xn_pic_dir"));
            prefStore.putString("xn_pic_thumb_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +(String)config.get("xn_pic_thumb_dir"));
            prefStore.putString("xn_audio_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +(String)config.get("xn_audio_dir"));
            prefStore.putString("xn_file_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +(String)config.get("xn_file_dir"));
            prefStore.putString("xn_pic_user_manage_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +(String)config.get("xn_pic_user_manage_dir"));

        } catch (Exception exce)
        {
            // Any failure (missing resource, parse error or storage access) is printed and
            // swallowed. Keys written before the failure stay stored.
            exce.printStackTrace();
        }
    }


}
