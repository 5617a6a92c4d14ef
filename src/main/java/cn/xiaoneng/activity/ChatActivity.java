/*
 * Wires the agent's chat window to the chat core. onCreate takes the current chat id and session
 * from ChatControllerImpl and empties the session's message list. It then binds the views, the
 * adapter and voice input, and registers the window as controller.chatWindow; onDestroy clears
 * that only if it still points here. Core callbacks may arrive on any thread, and each is handed
 * to the UI thread as a small task object that reads this activity's fields. History is paged from
 * the chat database, with ShowMessageTask calling loadHistory back once a page is merged.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.adapter.ChatAdapter;
import cn.xiaoneng.api.ChatItem;
import cn.xiaoneng.api.ChatMessage;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.chat.ChatSessionManager;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.uiview.OnRefreshListener;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.voice.VoiceInputManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The chat window with the visitor that ConsultationItemClickListener started the chat with: the
 * messages (the newest page of the chat database's history, more on pulling the list down) and
 * the input bar. The chat core shows new messages and send states through onChatShowMessage, and
 * what the chat channel says of the chat (its end, who joins or leaves, the visitor's state)
 * through the other on* callbacks. The title bar leaves the window (back) or closes the chat.
 */
public class ChatActivity extends BaseActivity implements OnRefreshListener {
	/** Messages per page of history. */
	static final int PAGE_SIZE = 20;

	/**
	 * Shows the visitor's name from ChatControllerImpl, set in onCreate and again by
	 * refreshTitleBar.
	 */
	TextView titleText;
	/** The title bar; a long press on the title switches it to the version and back. */
	View titleBar;
	String currentTitle;
	String savedTitle;
	int versionState = 0;
	/** Shown when the chat channel ends the chat: end it (option 1) or end and close it (option 2). */
	View endChatBar;
	/** Shown while the visitor does not respond; a tap offers to cancel them. */
	View removeVisitorView;
	boolean closeRequested = false;
	/** Whether confirming the close dialog also closes the chat at the server. */
	boolean closeSessionOnExit = true;
	/** False once the agent leaves the window with the back button. */
	boolean isActive = true;
	/** The chat's status (queue, no agent online); tapping it may open the leave-message form. */
	View statusBar;
	TextView statusTextView;
	/** The input bar's panel, under which the status bar does not show. */
	View bottomPanel;
	XNListView messageListView;
	public FaceRelativeLayout inputBar;
	ChatAdapter messageAdapter;
	public ChatSession session;
	/**
	 * Id of the current chat, read once in onCreate and passed to voice input and to the
	 * leave-message settings load.
	 */
	String chatId;
	/** 0 on the visitor's side of the chat, 1 on the agent's. */
	int chatMode = 1;
	/** The pages of history shown. */
	int historyPage = 1;
	boolean closeAfterEvaluation = false;
	/** The shown rating panel (extraType 517) that a new one replaces. */
	BaseMessage placeholderMessage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_chat);
		// The controller is a singleton whose current session must already be set, since the
		// session is used below without a null check.
		ChatControllerImpl controller = ChatControllerImpl.getInstance();
		chatId = controller.getCurrentChatId();
		session = controller.getCurrentSession();
		// Emptying the list makes the adapter start blank, and makes loadHistory find no oldest
		// shown message, so it takes the newest page of the database.
		session.messageList.clear();
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(controller.visitorName);
		titleText.setOnLongClickListener(new VersionInfoLongClickListener(this));
		titleBar = findViewById(R.id.rl_chat_title);
		findViewById(R.id.rl_chat_back).setOnClickListener(new ChatBackListener(this));
		findViewById(R.id.tv_chat_close).setOnClickListener(new ChatCloseClickListener(this));
		endChatBar = findViewById(R.id.ll_chat_end);
		findViewById(R.id.btn_chat_end).setOnClickListener(new ChatEndWithTypeOneListener(this));
		findViewById(R.id.btn_chat_end_close).setOnClickListener(new ChatEndWithTypeTwoListener(this));
		removeVisitorView = findViewById(R.id.tv_remove_visitor);
		removeVisitorView.setOnClickListener(new RemoveVisitorClickListener(this));
		statusBar = findViewById(R.id.rl_chat_status);
		statusTextView = (TextView) findViewById(R.id.tv_chat_status);
		bottomPanel = findViewById(R.id.ll_facechoose);
		messageListView = (XNListView) findViewById(R.id.chatListView);
		inputBar = (FaceRelativeLayout) findViewById(R.id.rl_chat_input);
		// The input bar gets the session before setModel and loadData run.
		inputBar.setSession(session);
		// The agent's window takes the agent's plus menu (model 1: phrase book, summary); model 0's is the visitor's.
		inputBar.setModel(chatMode);
		inputBar.loadData();
		messageAdapter = new ChatAdapter(this, session, 1);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnTouchListener(new ChatTouchListener(this));
		messageListView.setOnRefreshListener(this);
		// The session manager and ChatManager are given this window's adapter and controller, so
		// messages routed through them update this list.
		ChatSessionManager.getInstance().chatAdapter = messageAdapter;
		VoiceInputManager.getInstance().bind(this, inputBar.recordButton, chatId);
		// From here on the core's callbacks can reach this window; onDestroy undoes this.
		controller.chatWindow = this;
		ChatManager.getInstance().controller = controller;
		// historyPage is 1 here, so ShowMessageTask receives mode 0 for this first page.
		loadHistory(historyPage, false);
		controller.loadLeaveMsgSettings(chatId);
		// Shows or hides the end bar according to the session's current end notice.
		refreshSession(session);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is cleared only if no newer chat window has replaced it, so a window that
		// is destroyed late does not unregister its successor.
		if (ChatControllerImpl.getInstance().chatWindow == this) {
			ChatControllerImpl.getInstance().chatWindow = null;
		}
	}

	/** Pulling the list down loads the page of history before the shown ones. */
	@Override
	public void onRefresh() {
		// Queued on the list view, so the reload runs later on the UI thread instead of inside the
		// refresh callback.
		messageListView.post(new ReloadTask(this));
	}

	/**
	 * Shows a page of history and/or a message (new, or with its new send status); called on any
	 * thread.
	 */
	public void onChatShowMessage(List messages, BaseMessage message, int mode) {
		// Every callback goes through runOnUiThread because Android views may only be touched on
		// the UI thread.
		runOnUiThread(new ShowMessageTask(this, messages, message, mode));
	}

	/**
	 * Shows a status of the chat sessionId (ChatStatusUpdater); called on any thread.
	 */
	public void onChatStatusChanged(String sessionId, int changeType, int statusCode, int queueNumber) {
		runOnUiThread(new ChatStatusUpdater(this, sessionId, changeType, statusCode, queueNumber));
	}

	/** The chat's session changed (the chat channel ended it); called on any thread. */
	public void onChatSessionChanged() {
		runOnUiThread(new RefreshTask(this));
	}

	/** Someone joined the chat; called on any thread. */
	public void onUserJoinChat(ChatMessage user) {
		runOnUiThread(new ChatUserJoinUpdater(this, user));
	}

	/** Someone left the chat; called on any thread. */
	public void onUserLeaveChat(ChatMessage user) {
		runOnUiThread(new UserLeaveTask(this, user));
	}

	/** The chat's settings changed, which the plus menu shows; called on any thread. */
	public void onChatSceneChanged() {
		runOnUiThread(new ChatSceneChangedTask(this));
	}

	/**
	 * The visitor stopped responding (0): the remove-visitor view shows. They are online again (1):
	 * it hides, and a dialog offers to mark them online (VisitorOnlineListener). Called on any thread.
	 */
	public void onVisitorStateChanged(final int state) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Any state other than 0 hides the view; only state 1 also opens the dialog.
				removeVisitorView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
				if (state == 1) {
					NormalDialog.show(ChatActivity.this, R.style.XNDialog, getString(R.string.xn_visitor_online), getString(R.string.xn_confirm),
							getString(R.string.xn_cancel), new VisitorOnlineListener(ChatActivity.this)).show();
				}
			}
		});
	}

	/**
	 * Unless loaded, reads the page of messages before the shown ones from the chat database and
	 * merges it in (ShowMessageTask, which calls back with loaded set); then shows the newest page
	 * pages, keeping the rows that were on top in view.
	 */
	void loadHistory(int page, boolean loaded) {
		if (loaded) {
			// Second pass, after the merge: the adapter shows page * 20 rows, e.g. 40 for page 2.
			// The selection moves to count minus session.previousCount, e.g. 40 - 20 = row 20, so
			// the rows that were on top stay in view.
			messageAdapter.setPageSize(page * PAGE_SIZE);
			messageAdapter.notifyDataSetChanged();
			messageListView.setSelection(messageListView.getCount() - session.previousCount);
			return;
		}
		// The visitor's whole history is read on each call; a null result leaves the list as it
		// is.
		List all = ClientManager.getInstance().chatDb.loadMessages(session.visitorId);
		if (all == null) {
			return;
		}
		// end defaults to the full size, which gives the newest page when nothing is shown yet.
		int end = all.size();
		if (session.messageList.size() > 0) {
			// Otherwise end becomes the database index of the oldest shown message. The loop stops
			// at the first match because end then no longer equals the size; if the id is not
			// found, end stays at the size.
			String oldest = ((BaseMessage) session.messageList.get(0)).msgId;
			for (int i = 0; i < all.size() && end == all.size(); i++) {
				if (oldest.equals(((BaseMessage) all.get(i)).msgId)) {
					end = i;
				}
			}
		}
		// Example: 55 messages with the oldest shown at index 35 give start 15, so the sublist
		// 15..35 holds the 20 before it and more remain. With end 12, start clamps to 0 and the
		// list reports no more.
		int start = Math.max(0, end - PAGE_SIZE);
		messageListView.setHasMoreStatus(start > 0);
		// Mode 0 is used for the first page and 1 for older ones. The task runs synchronously on
		// the calling thread and touches views, as setHasMoreStatus above does.
		new ShowMessageTask(this, all.subList(start, end), null, page == 1 ? 0 : 1).run();
	}

	void refreshTitleBar(ChatSession session) {
		titleText.setText(ChatControllerImpl.getInstance().visitorName);
	}

	void refreshInputArea(ChatSession session) {
		inputBar.setSession(session);
	}

	void refreshChatView(ChatSession session) {
		messageAdapter.notifyDataSetChanged();
	}

	void closeChatWindow() {
		finish();
	}

	/** The chat is closed: the core no longer has it as the current chat, and the window closes. */
	void closeChat() {
		// The core's state is reset before finish, so the core drops this chat as current before
		// the window goes.
		ChatControllerImpl.getInstance().resetLocalState();
		closeChatWindow();
	}

	/** The back button first hides an open panel of the input bar, and the window then stays. */
	boolean handleClose() {
		// The result doubles as isActive, so a back press that only hid a panel leaves the window
		// active again.
		isActive = inputBar.hideFacePanel();
		return isActive;
	}

	/** While the visitor is in the chat, the close button asks first (ChatCloseListener closes it). */
	boolean isCloseIntercepted() {
		// Only sessionState 1 asks for confirmation; any other state lets the close go ahead at
		// once.
		if (session.sessionState != 1) {
			return false;
		}
		NormalDialog.show(this, R.style.XNDialog, getString(R.string.xn_close_chat_confirm), getString(R.string.xn_confirm),
				getString(R.string.xn_cancel), new ChatCloseListener(this)).show();
		return true;
	}

	/** Nothing in the agent's window waits before a close. */
	boolean isCloseDeferred() {
		return false;
	}

	/** A close tap after the agent left the window is dropped. */
	boolean isCloseCancelled() {
		return !isActive;
	}

	/** The end bar shows while the session's end notice waits for the agent. */
	void refreshSession(ChatSession session) {
		endChatBar.setVisibility(session.endNotice != null ? View.VISIBLE : View.GONE);
	}

	/** The chat's summary and remark as the chat-end listener takes them (JSON). */
	String summaryJson(String summary, String remark) {
		// Example: summary "a" and remark "b" give {"summary":"a","remark":"b"}, though key order
		// may vary with the HashMap.
		Map values = new HashMap();
		values.put("summary", summary);
		values.put("remark", remark);
		return new JSONObject(values).toString();
	}

	/** Shows the text of a chat item. */
	void showItemDetail(Context context, String text, ChatItem item) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
