/*
 * Holds the state of one chat, which the chat window and the chat channel read and write directly
 * through public fields. That state covers the visitor and participants, the shown messages, the
 * input bar draft, the rating switches, the leave-message form and the end notice. A session is
 * built with only the visitor id. restore later fills in the session, setting and agent ids, and
 * buildTitle derives the window title from sessionState.
 */
package cn.xiaoneng.core;

import cn.xiaoneng.api.ChatConfig;
import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One chat: the visitor it is with, the messages the chat window shows, the state of its input
 * bar and of its rating, and the settings the chat was started with.
 */
public class ChatSession {
    public String sessionId = null;
    public String visitorId = null;
    /** The visitor's source type for their avatar (MyUtil.getVisitorSourceAddress); -1 when unknown. */
    public int visitorSourceType = -1;
    public String visitorSourceInfo = null;
    /** The messages shown, oldest first; the chat window's tasks add to it. */
    public List messageList = new ArrayList();
    /** Participants by user id (api.ChatMessage), for their icons; the chat channel adds who joins and removes who leaves. */
    public Map userInfoMap = new HashMap();
    /**
     * Starts as an empty ChatConfig, unlike chatParams, which stays null until restore hands one
     * over.
     */
    public ChatConfig chatConfig = new ChatConfig();
    public boolean historyLoaded = false;
    /** Row count of the list before the last page of history was loaded. */
    public int previousCount = 0;

    public boolean chatEnabled = true;
    /** -1 when no agent serves the chat; the input bar then only shows the contact notice. */
    public int serviceStatus = 0;
    /** The input bar's state when the window was left: 0 text, 1 text with a draft, 2 voice. */
    public int inputType = 0;
    /**
     * The text the input bar gets back when the window is reopened; it goes with inputType 1.
     */
    public String inputDraft = null;
    public ToolbarSettings toolbarSettings = null;

    /** 1 while the chat can be rated, 0 once it was. */
    public int evaluateState = 1;
    public int valuationEnabled = 1;
    public String valuationHint = null;
    /** 0 hides the solve state on the rating panel. */
    public int solveStatusMode = 1;

    public String settingId = null;
    public String settingName = null;
    public String kfUid = null;
    public String kfName = null;
    public ChatConfig chatParams = null;

    /** The visitor of the chat, for the messages they leave. */
    public ChatMessage userInfo = null;
    /** The leave-message settings: 0 opens the form with formFields (api.FormField), another mode only says offlineMessage. */
    public int leaveMessageMode = 0;
    public String offlineMessage = null;
    public List formFields = null;
    /** The status bar: its text, whether no agent answers (queue or offline), whether one serves the chat. */
    public String statusText = null;
    public boolean queuingOrOffline = false;
    public boolean connected = false;
    public boolean offlineDialogShown = false;

    /** The chat channel's notice that the chat ended (type 56), until the agent answers it in the end bar. */
    public ChatEvent endNotice = null;
    /** The chat's summary (the consult type the agent chose) and remark, sent with its end. */
    public String summary = null;
    public String remark = null;
    /** 1 while the visitor may be cancelled, 0 once the agent cancelled them. */
    public int visitorStatus = 1;
    /** The name the title shows, and 1 while that participant is in the chat, 0 once they left. */
    public String chatTitle = null;
    public int sessionState = 1;

    /** The chat window's title for name: on the agent's side (mode 1) it says when they left. */
    public String buildTitle(int mode, String name) {
        // Only mode 1 with sessionState 0 appends the suffix. buildTitle(1, name) after a leave
        // gives name plus the suffix, while mode 0 or sessionState 1 returns name unchanged.
        return mode == 1 && sessionState == 0 ? name + "（已离开）" : name;
    }

    /** The plus-menu items the chat's settings give; without them the input bar uses its own. */
    public static class ToolbarSettings {
        public List functionItems = null;
    }

    public ChatSession(String visitorId) {
        // Only the visitor id is set here; sessionId and the setting and agent fields stay null
        // until restore runs.
        this.visitorId = visitorId;
    }

    /**
     * Takes back a chat saved before the app was restarted.
     */
    public void restore(ChatControllerImpl controller, String sessionId, String settingId, String settingName, String kfUid, String kfName, ChatConfig chatParams) {
        // Overwrites the identifiers wholesale and leaves the messages, participants and UI state
        // already in this session as they are.
        this.sessionId = sessionId;
        this.settingId = settingId;
        this.settingName = settingName;
        this.kfUid = kfUid;
        this.kfName = kfName;
        this.chatParams = chatParams;
    }
}
