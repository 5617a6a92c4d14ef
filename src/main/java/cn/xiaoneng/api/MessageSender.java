/*
 * Singleton that owns the agent's MQTT connection. It turns outgoing texts, pictures, voice clips,
 * ratings and chat events into method/params payloads, and turns incoming payloads into calls on
 * ChatControllerImpl. Chat messages go through fill, then send, toXml and publish; pictures and
 * voice clips first go through upload and ChatClient.postFile, which returns through onSendResult.
 * Each message payload stays in the sending map until onPublishResult removes it and sets the
 * message's status, so the payload string links a publish to its result. onConnectStatus logs the
 * agent in when the channel comes up and schedules a reconnect 3 s after a drop.
 */
package cn.xiaoneng.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.xiaoneng.client.AppConnection;
import cn.xiaoneng.client.ClientFactory;
import cn.xiaoneng.client.StatusListener;
import cn.xiaoneng.chat.SendCallback;
import cn.xiaoneng.core.ChatClient;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.core.LeaveMsgReplyHandler;
import cn.xiaoneng.leavemsg.LeaveMsgManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;
import cn.xiaoneng.message.PictureMessage;
import cn.xiaoneng.message.StyledTextMessage;
import cn.xiaoneng.message.VoiceMessage;
import cn.xiaoneng.storage.ChatDatabase;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.MqttJson;
import cn.xiaoneng.util2.XmlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agent's side of the chat channel: MQTT at the tchat address, with the topics
 * "tchat/server/" and "tchat/client/" + the connection's session id (connection.MqttConnection).
 * Payloads are {"method","params"} as on the T2D channel, a message being XML as
 * XmlUtil.parseMessageXml reads it:
 * - remoteChatLogin [uid, uname] once connected, so the server knows where the agent listens;
 * - remoteSendMessage [uid, visitorId, chatSessionId, msgXML]; the broker's acknowledgement marks
 *   the message sent;
 * - remoteCloseChat [uid, chatSessionId];
 * - remoteChatEvent [uid, chatSessionId, type], and for the agent's answer to a chat's end
 *   [uid, chatSessionId, 56, option, extra];
 * - remoteGetEvaluationSettings [uid, visitorId], answered by remoteNotifyEvaluationSettings
 *   ["<json>@<visitorId>"] (core.EvaluationHandler);
 * - from the server, remoteNotifyUserChat [visitorId, visitorInfoJSON, chatSessionId, msgXML, ms]
 *   and remoteNotifyChatStatus [chatSessionId, statusCode, queueNumber]; remoteNotifyChatEnd
 *   [chatSessionId, extra] (the chat ended), remoteNotifyUserJoinChat [chatSessionId, userId,
 *   userName, joinType] and remoteNotifyUserLeaveChat [chatSessionId, userId, userName], and
 *   remoteNotifyVisitorState [chatSessionId, state] (0 the visitor stopped responding, 1 online again).
 * Pictures (type 2) and voice (type 6) are uploaded first (core.ChatClient); their message carries
 * the file's addresses as the attributes url, sourceurl, oldfile, size, extension (and length).
 */
public class MessageSender implements StatusListener, SendCallback {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static MessageSender instance = null;
    /**
     * Null before connect and after disconnect; publish treats null as an immediate failure.
     */
    private AppConnection connection = null;
    /** Messages being sent, by their payload. */
    private Map sending = Collections.synchronizedMap(new HashMap());
    /**
     * Appended to the millisecond time in message ids, so two messages made in the same
     * millisecond still differ, e.g. "<ms>_4" then "<ms>_5".
     */
    private int messageCount = 0;
    /**
     * Kept so the reconnect runnable can reopen the same address.
     */
    private String serverAddress = null;
    /**
     * Bound to the main looper, so a reconnect always runs on the main thread, whichever thread
     * reported the drop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in onConnectStatus can cancel a pending retry before
     * it posts the next one.
     */
    private final Runnable reconnect = new Runnable() {
        public void run() {
            connect(serverAddress);
        }
    };

    public static MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /**
     * Opens the chat channel at serverAddress (tcp://host:port) for ClientManager's user,
     * closing the one before.
     */
    public void connect(String serverAddress) {
        this.serverAddress = serverAddress;
        // The old channel is closed first, so at most one connection is held at a time.
        disconnect();
        ClientManager manager = ClientManager.getInstance();
        // The client id is "tchat" plus the current millis, so every connect uses a fresh id.
        connection = ClientFactory.create("tchat" + System.currentTimeMillis(), manager.uid, manager.machineId, serverAddress, null, "tchat", this);
        // If ClientFactory returns null, connection stays null and every later publish fails at
        // once through onPublishResult(false).
        if (connection != null) {
            connection.connect();
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Cleared so that publish reports failure and onConnectStatus ignores status codes
            // until the next connect.
            connection = null;
        }
    }

    /**
     * Sends a text in the chat chatId with the current visitor.
     */
    public void sendMessage(String chatId, ConfigEvent event) {
        StyledTextMessage message = new StyledTextMessage();
        // fill sets the id, time, sender, visitor and chat; the text and its style are copied
        // after.
        fill(message, chatId);
        message.textMsg = event.content;
        message.fontSize = event.fontSize;
        message.color = event.color;
        message.bold = event.bold;
        message.italic = event.italic;
        message.underline = event.underline;
        send(ClientManager.getInstance().clientId, message);
    }

    /**
     * Sends the picture file at path in the chat chatId with the current visitor, once uploaded.
     */
    public void sendPicture(String chatId, String path) {
        PictureMessage message = new PictureMessage();
        fill(message, chatId);
        // The same local file serves as both picture and thumbnail.
        message.pictureLocal = path;
        message.pictureThumbLocal = path;
        // Name and type are cut from the path: for /x/photo.jpg the name is photo.jpg and the type
        // jpg. With no '/' or no '.', lastIndexOf gives -1 and the whole path is used.
        message.pictureName = path.substring(path.lastIndexOf('/') + 1);
        message.pictureType = path.substring(path.lastIndexOf('.') + 1);
        // Not published yet: upload shows the message as sending and posts the file, and
        // onSendResult publishes it afterwards.
        upload(message);
    }

    /**
     * Sends a recorded voice clip in the chat chatId with the current visitor, once uploaded.
     */
    public void sendVoiceMessage(String chatId, UserInfo info) {
        VoiceMessage message = new VoiceMessage();
        fill(message, chatId);
        // fileName is the recorded file and duration becomes voiceLength; the type is always amr.
        message.voiceLocalPath = info.fileName;
        message.voiceLength = info.duration;
        message.voiceType = "amr";
        upload(message);
    }

    private void fill(BaseMessage message, String chatId) {
        // msgId and timestamp read the clock separately, so they can differ by a millisecond.
        message.msgId = System.currentTimeMillis() + "_" + (messageCount++);
        message.timestamp = System.currentTimeMillis();
        message.userId = ClientManager.getInstance().uid;
        message.userName = ClientManager.getInstance().username;
        // The visitor target the controller has open; send later uses it as the visitor id in the
        // payload and as the key to show the message under.
        message.settingId = ChatControllerImpl.getInstance().getCurrentTarget();
        message.sessionId = chatId;
    }

    /** Shows the message as sending while its file uploads; onSendResult goes on. */
    private void upload(BaseMessage message) {
        // Status 1 is set before postFile, so the row shows as sending for the whole upload.
        message.sendStatus = 1;
        ChatControllerImpl.getInstance().showChatMessage(message.settingId, message);
        // Passes this as the callback; the upload's outcome comes back through onSendResult.
        ChatClient.getInstance().postFile(this, message);
    }

    /** An upload ended: the message is sent with its file's addresses, or shown as failed. */
    @Override
    public void onSendResult(boolean success, BaseMessage message) {
        if (success) {
            // send publishes it only if postFile has set pictureSource or voiceUrl; otherwise send
            // starts the upload again.
            send(ClientManager.getInstance().clientId, message);
        } else {
            // A failed upload stops here with status 3; a later send on the same message uploads
            // again while its address is still null.
            message.sendStatus = 3;
            ChatControllerImpl.getInstance().showChatMessage(message.settingId, message);
        }
    }

    /**
     * Sends a message to its visitor (settingId), again after a failure too. It is stored and
     * shown as sending (1) until the broker takes it (2) or the send fails (3). A picture or voice
     * message whose upload failed has no file address yet: its file is uploaded first.
     */
    public void send(String clientId, BaseMessage message) {
        // && binds tighter than ||, so this reads: a picture without pictureSource, or a voice
        // clip without voiceUrl.
        if (message instanceof PictureMessage && ((PictureMessage) message).pictureSource == null
                || message instanceof VoiceMessage && ((VoiceMessage) message).voiceUrl == null) {
            upload(message);
            return;
        }
        // Reset to 1 even when a failed (3) message is retried, so the row goes back to sending.
        message.sendStatus = 1;
        ChatControllerImpl.getInstance().showChatMessage(message.settingId, message);
        // Params in order: agent uid, visitor id (settingId), chat session, and the message XML;
        // toXml with an empty body writes the text content.
        publish(new MqttJson("remoteSendMessage", new String[]{ClientManager.getInstance().uid, message.settingId,
                message.sessionId, toXml(message, "")}).toString(), message);
    }

    /**
     * Sends an event to the visitor target; a rating (53) goes as an evaluation message (type 5,
     * msgtype 3) as EvaluateMessage reads it.
     */
    public void sendEvent(String target, ChatEvent event) {
        try {
            // Each entry is a name/value object; score and problem wrap their number in another
            // object, while proposal is a plain string, e.g. {"name":"score","value":{"value":4}}
            // for a score of 4.
            JSONArray evaluate = new JSONArray();
            evaluate.put(new JSONObject().put("name", "score").put("value", new JSONObject().put("value", event.evaluateScore)));
            evaluate.put(new JSONObject().put("name", "problem").put("value", new JSONObject().put("value", event.problemId)));
            // org.json drops a put with a null value, so a null proposal leaves this entry with
            // only its name.
            evaluate.put(new JSONObject().put("name", "proposal").put("value", event.proposal));
            // Only the type, id and session are set, so toXml writes no settingid and no style
            // attributes for it.
            EvaluateMessage message = new EvaluateMessage();
            message.msgType = 5;
            message.msgId = System.currentTimeMillis() + "_" + (messageCount++);
            // The session is the controller's current chat rather than one passed in, so the
            // rating goes to whichever chat is open.
            message.sessionId = ChatControllerImpl.getInstance().getCurrentChatId();
            // The JSON is escaped before it goes into the evaluate element, so its quotes become
            // &quot;.
            String xml = toXml(message, "<msgtype>3</msgtype><evaluate>" + escape(evaluate.toString()) + "</evaluate>");
            // Passing no message means nothing is tracked in sending, and onPublishResult finds
            // nothing for this payload.
            publish(new MqttJson("remoteSendMessage", new String[]{ClientManager.getInstance().uid, target, message.sessionId, xml}).toString(), null);
        } catch (JSONException e) {
            // Only building the JSON can throw here; then nothing is published.
            Logger.error("Exception sendEvent:", e.toString());
        }
    }

    /**
     * Tells the server of an event in the chat chatId by its type (22: the visitor opened the
     * leave-message form).
     */
    public void send(String chatId, int type) {
        // The type goes as a string inside the params array.
        publish(new MqttJson("remoteChatEvent", new String[]{ClientManager.getInstance().uid, chatId, String.valueOf(type)}).toString(), null);
    }

    /**
     * Tells the server of the agent's answer to the end notice of the chat chatId (type 56):
     * option 1 ended it, 2 ended and closed it.
     */
    public void send(String chatId, ChatEvent event) {
        // Five params instead of the three in send(String, int); event.type is sent as given, and
        // nothing here checks that it is 56.
        publish(new MqttJson("remoteChatEvent", new String[]{ClientManager.getInstance().uid, chatId, String.valueOf(event.type),
                String.valueOf(event.option), event.extra}).toString(), null);
    }

    /**
     * Leaves a message from the form of the chat chatId in the site's leave-message list; the
     * reply goes to ChatControllerImpl.onLeaveMsgReply (LeaveMsgReplyHandler). Call on the main thread.
     */
    public void sendLeaveMessage(String chatId, ItemData item) {
        try {
            // Every typed field is URL-encoded as UTF-8, while chatId and siteId are appended raw.
            // userId and userName pass through String.valueOf first, so null becomes the text
            // "null". A null name, phone, email or content makes URLEncoder.encode throw a
            // NullPointerException that is not caught here.
            String url = LeaveMsgManager.getDomainName() + "?c=message&m=leave_message&siteid=" + GlobalParams.loginUser.siteId
                    + "&sessionid=" + chatId + "&name=" + URLEncoder.encode(item.name, "UTF-8") + "&phone=" + URLEncoder.encode(item.phone, "UTF-8")
                    + "&email=" + URLEncoder.encode(item.email, "UTF-8") + "&content=" + URLEncoder.encode(item.content, "UTF-8")
                    + "&userid=" + URLEncoder.encode(String.valueOf(item.userId), "UTF-8") + "&username=" + URLEncoder.encode(String.valueOf(item.userName), "UTF-8");
            HttpClient.getInstance().request(new HttpHandlerWrapper(new LeaveMsgReplyHandler(ChatControllerImpl.getInstance())), url, null);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not expected to run.
            Logger.error("Exception sendLeaveMessage:", e.toString());
        }
    }

    /**
     * Asks for the rating settings of the chat with this visitor (remoteGetEvaluationSettings
     * [uid, visitorId]); the reply is remoteNotifyEvaluationSettings ["<json>@<visitorId>"].
     */
    public void requestEvaluationSettings(String visitorId) {
        // The reply arrives in onMessage, which posts its first param to the controller's
        // evaluationHandler as message what 10.
        publish(new MqttJson("remoteGetEvaluationSettings", new String[]{ClientManager.getInstance().uid, visitorId}).toString(), null);
    }

    /**
     * Asks the server to close the chat chatId; no local state changes and no result is tracked.
     */
    public void closeChat(String chatId) {
        publish(new MqttJson("remoteCloseChat", new String[]{ClientManager.getInstance().uid, chatId}).toString(), null);
    }

    /**
     * The chats saved in the chat database: "basicinfo" (siteid, appkey, model, servertype, uid,
     * uname, suid, userlevel) and a map per saved chat by its setting id; null when none is saved.
     */
    public Map loadSavedChats(Context context) {
        // A missing database and a missing basic-info record both lead to null.
        ChatDatabase db = ClientManager.getInstance().chatDb;
        String basicInfo = db == null ? null : db.loadBasicInfo();
        if (basicInfo == null) {
            return null;
        }
        try {
            Map chats = new HashMap();
            chats.put("basicinfo", toMap(basicInfo));
            Map saved = db.loadChatSessions();
            // Each saved session is a JSON string keyed by its setting id and turned into a map by
            // toMap.
            for (Object settingId : saved.keySet()) {
                chats.put(settingId, toMap((String) saved.get(settingId)));
            }
            return chats;
        } catch (Exception e) {
            Logger.error("Exception loadSavedChats:", e.toString());
            return null;
        }
    }

    /**
     * Shallow: nested objects and arrays stay as JSONObject and JSONArray values in the map.
     */
    private static Map toMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map map = new HashMap();
        for (Iterator keys = object.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            map.put(key, object.get(key));
        }
        return map;
    }

    private void publish(String payload, BaseMessage message) {
        // Stored before publishing, so that the synchronous onPublishResult below (when there is
        // no connection) can find the message.
        if (message != null) {
            sending.put(payload, message);
        }
        if (connection != null) {
            connection.publish(payload);
        } else {
            // With no connection the result is reported at once as a failure, so a tracked message
            // shows status 3.
            onPublishResult(false, payload);
        }
    }

    /**
     * A message as XmlUtil.parseMessageXml and StyledTextMessage.fromParams read it: attributes
     * type, msgid, sessionid, settingid and the text style, the text as content; body replaces
     * the text when given.
     */
    private static String toXml(BaseMessage message, String body) {
        // For a text message with msgType 1, id m1, session s1, setting v1, color #000 and text
        // a<b, the result is <msg type="1" msgid="m1" sessionid="s1" settingid="v1" color="#000"
        // bold="false" italic="false" underline="false">a&lt;b</msg>.
        StringBuilder xml = new StringBuilder("<msg type=\"" + message.msgType + "\" msgid=\"" + escape(message.msgId) + "\"");
        if (message.sessionId != null) {
            xml.append(" sessionid=\"").append(escape(message.sessionId)).append("\"");
        }
        if (message.settingId != null) {
            xml.append(" settingid=\"").append(escape(message.settingId)).append("\"");
        }
        // Style attributes are written only for type 1, so a StyledTextMessage with any other
        // msgType carries none.
        if (message instanceof StyledTextMessage && message.msgType == 1) {
            StyledTextMessage text = (StyledTextMessage) message;
            xml.append(" color=\"").append(escape(text.color)).append("\" bold=\"").append(text.bold)
                    .append("\" italic=\"").append(text.italic).append("\" underline=\"").append(text.underline).append("\"");
        }
        if (message instanceof PictureMessage) {
            PictureMessage picture = (PictureMessage) message;
            // Both url and sourceurl take pictureSource.
            xml.append(" url=\"").append(escape(picture.pictureSource)).append("\" sourceurl=\"").append(escape(picture.pictureSource))
                    .append("\" oldfile=\"").append(escape(picture.pictureName)).append("\" size=\"").append(escape(picture.fileSize))
                    .append("\" extension=\"").append(escape(picture.pictureType)).append("\"");
        } else if (message instanceof VoiceMessage) {
            VoiceMessage voice = (VoiceMessage) message;
            // For voice, url is the mp3 address and sourceurl the original file's; length is
            // appended without escaping.
            xml.append(" url=\"").append(escape(voice.voiceMp3Url)).append("\" sourceurl=\"").append(escape(voice.voiceUrl))
                    .append("\" oldfile=\"").append(escape(voice.voiceName)).append("\" size=\"").append(escape(voice.fileSize))
                    .append("\" extension=\"").append(escape(voice.voiceType)).append("\" length=\"").append(voice.voiceLength).append("\"");
        }
        // A non-empty body replaces the text; body must not be null, because its length is read.
        return xml.append(">").append(body.length() > 0 ? body : escape(message.textMsg)).append("</msg>").toString();
    }

    private static String escape(String text) {
        // & is replaced first, so the entities added by the later replacements are not escaped
        // twice, e.g. a&"b gives a&amp;&quot;b; null gives an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * The broker took a payload (true) or it could not be sent (false).
     */
    @Override
    public void onPublishResult(boolean success, String payload) {
        // remove rather than get, so each payload's result is applied once; payloads published
        // without a message, such as events, find nothing.
        BaseMessage message = (BaseMessage) sending.remove(payload);
        if (message != null) {
            // 2 when the broker took the payload, 3 when it failed; the row is redrawn either way.
            message.sendStatus = success ? 2 : 3;
            ChatControllerImpl.getInstance().showChatMessage(message.settingId, message);
        }
    }

    /**
     * 2: the channel is up, the agent announces itself; 0: it is down and is opened again after 3 s.
     */
    @Override
    public void onConnectStatus(int code) {
        Logger.debug("MessageSender onCode " + code);
        // Codes other than 2 and 0 are only logged, and with no connection every code is ignored.
        // The login is sent straight through connection.publish, so it is never tracked in
        // sending.
        if (code == 2 && connection != null) {
            connection.publish(new MqttJson("remoteChatLogin", new String[]{ClientManager.getInstance().uid,
                    ClientManager.getInstance().username}).toString());
        } else if (code == 0 && connection != null) {
            // The channel dropped or could not open: open it again, as the T2D connection's watchdog does.
            handler.removeCallbacks(reconnect);
            // removeCallbacks first leaves at most one pending retry however many 0 codes arrive;
            // the retry calls connect, which closes this connection and opens a new one.
            handler.postDelayed(reconnect, 3000);
        }
    }

    /**
     * A visitor's text (type 1), picture (2) or voice message (6) is stored and shown in the chat with
     * that visitor; a chat's status (remoteNotifyChatStatus [chatSessionId, statusCode, queueNumber]),
     * end, participants and visitor state go to the chat core.
     */
    @Override
    public void onMessage(String payload) {
        MqttJson json = new MqttJson(payload);
        JSONArray params = json.getParams();
        // Checked before the null test on params but also needs params; the first param string
        // goes to evaluationHandler as message what 10.
        if ("remoteNotifyEvaluationSettings".equals(json.getMethod()) && params != null) {
            ChatControllerImpl.getInstance().evaluationHandler.obtainMessage(10, params.optString(0)).sendToTarget();
        }
        // Every other method needs params; without them the payload is dropped.
        if (params == null) {
            return;
        }
        try {
            // Only one method name can match, and each branch except remoteNotifyUserChat falls
            // through to the return below.
            if ("remoteNotifyChatStatus".equals(json.getMethod())) {
                ChatControllerImpl.getInstance().onChatStatus(params.getString(0), params.getInt(1), params.getInt(2));
            }
            if ("remoteNotifyChatEnd".equals(json.getMethod())) {
                ChatControllerImpl.getInstance().onChatEnded(params.getString(0), params.optString(1));
            }
            if ("remoteNotifyUserJoinChat".equals(json.getMethod()) || "remoteNotifyUserLeaveChat".equals(json.getMethod())) {
                ChatMessage user = new ChatMessage();
                user.userId = params.getString(1);
                user.userName = params.getString(2);
                // optInt because a leave notice has no fourth param, so joinType is 0 for leaves.
                user.joinType = params.optInt(3);
                // One ChatMessage type serves both join and leave; the boolean tells which one
                // happened.
                ChatControllerImpl.getInstance().onParticipant(params.getString(0), user, "remoteNotifyUserJoinChat".equals(json.getMethod()));
            }
            if ("remoteNotifyVisitorState".equals(json.getMethod())) {
                ChatControllerImpl.getInstance().onVisitorState(params.getString(0), params.getInt(1));
            }
            if (!"remoteNotifyUserChat".equals(json.getMethod())) {
                return;
            }
            // Params: 0 is the visitor id, 1 the visitor info JSON, 3 the message XML and 4 the
            // time in ms; the XML's type attribute picks the message class.
            Map map = XmlUtil.parseMessageXml(params.getString(3));
            String type = (String) map.get("type");
            JSONObject info = new JSONObject(params.getString(1));
            // Type "2" makes a picture, "6" a voice clip, and anything else, including a missing
            // type, a styled text.
            BaseMessage message = "2".equals(type) ? PictureMessage.createFromParams(params.getString(0), info, params.getLong(4), map)
                    : "6".equals(type) ? VoiceMessage.fromParams(params.getString(0), info, params.getLong(4), map)
                    : StyledTextMessage.fromParams(params.getString(0), info, params.getLong(4), map);
            // A factory may return null, and then nothing is shown.
            if (message != null) {
                // Shown under the visitor id (param 0), the same key that outgoing messages use as
                // settingId.
                ChatControllerImpl.getInstance().showChatMessage(params.getString(0), message);
            }
        } catch (JSONException e) {
            // A missing or mistyped param stops handling of this payload and is only logged.
            Logger.error("Exception onMessage:", e.toString());
        }
    }
}
