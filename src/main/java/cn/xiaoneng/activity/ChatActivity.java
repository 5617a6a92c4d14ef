package cn.xiaoneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.adapter.ChatAdapter;
import cn.xiaoneng.chat.ChatManager;
import cn.xiaoneng.chat.ChatSessionManager;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.core.ClientManager;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.OnRefreshListener;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.voice.VoiceInputManager;

import java.util.List;

/**
 * The chat window with the visitor that ConsultationItemClickListener started the chat with: the
 * messages (the newest page of the chat database's history, more on pulling the list down) and
 * the input bar. The chat core shows new messages and send states through onChatShowMessage.
 */
public class ChatActivity extends BaseActivity implements OnRefreshListener {
	/** Messages per page of history. */
	static final int PAGE_SIZE = 20;

	TextView titleText;
	/** The chat's status (queue, no agent online); tapping it may open the leave-message form. */
	View statusBar;
	TextView statusTextView;
	/** The input bar's panel, under which the status bar does not show. */
	View bottomPanel;
	XNListView messageListView;
	public FaceRelativeLayout inputBar;
	ChatAdapter messageAdapter;
	public ChatSession session;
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
		ChatControllerImpl controller = ChatControllerImpl.getInstance();
		chatId = controller.getCurrentChatId();
		session = controller.getCurrentSession();
		session.messageList.clear();
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(controller.visitorName);
		statusBar = findViewById(R.id.rl_chat_status);
		statusTextView = (TextView) findViewById(R.id.tv_chat_status);
		bottomPanel = findViewById(R.id.ll_facechoose);
		messageListView = (XNListView) findViewById(R.id.chatListView);
		inputBar = (FaceRelativeLayout) findViewById(R.id.rl_chat_input);
		inputBar.setSession(session);
		// The agent's window takes the agent's plus menu (model 1: phrase book, summary); model 0's is the visitor's.
		inputBar.setModel(chatMode);
		inputBar.loadData();
		messageAdapter = new ChatAdapter(this, session, 1);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnTouchListener(new ChatTouchListener(this));
		messageListView.setOnRefreshListener(this);
		ChatSessionManager.getInstance().chatSession = messageAdapter;
		VoiceInputManager.getInstance().bind(this, inputBar.recordButton, chatId);
		controller.chatWindow = this;
		ChatManager.getInstance().controller = controller;
		loadHistory(historyPage, false);
		controller.loadLeaveMsgSettings(chatId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ChatControllerImpl.getInstance().chatWindow == this) {
			ChatControllerImpl.getInstance().chatWindow = null;
		}
	}

	/** Pulling the list down loads the page of history before the shown ones. */
	@Override
	public void onRefresh() {
		messageListView.post(new ReloadTask(this));
	}

	/**
	 * Shows a page of history and/or a message (new, or with its new send status); called on any
	 * thread.
	 */
	public void onChatShowMessage(List messages, BaseMessage message, int mode) {
		runOnUiThread(new ShowMessageTask(this, messages, message, mode));
	}

	/**
	 * Shows a status of the chat sessionId (ChatStatusUpdater); called on any thread.
	 */
	public void onChatStatusChanged(String sessionId, int changeType, int statusCode, int queueNumber) {
		runOnUiThread(new ChatStatusUpdater(this, sessionId, changeType, statusCode, queueNumber));
	}

	/**
	 * Unless loaded, reads the page of messages before the shown ones from the chat database and
	 * merges it in (ShowMessageTask, which calls back with loaded set); then shows the newest page
	 * pages, keeping the rows that were on top in view.
	 */
	void loadHistory(int page, boolean loaded) {
		if (loaded) {
			messageAdapter.setPageSize(page * PAGE_SIZE);
			messageAdapter.notifyDataSetChanged();
			messageListView.setSelection(messageListView.getCount() - session.previousCount);
			return;
		}
		List all = ClientManager.getInstance().chatDb.loadMessages(session.visitorId);
		if (all == null) {
			return;
		}
		int end = all.size();
		if (session.messageList.size() > 0) {
			String oldest = ((BaseMessage) session.messageList.get(0)).msgId;
			for (int i = 0; i < all.size() && end == all.size(); i++) {
				if (oldest.equals(((BaseMessage) all.get(i)).msgId)) {
					end = i;
				}
			}
		}
		int start = Math.max(0, end - PAGE_SIZE);
		messageListView.setHasMoreStatus(start > 0);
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
}
