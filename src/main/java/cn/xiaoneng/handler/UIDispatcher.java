/*
 * Keeps the visitor list's rows in chatConfigs and applies each update message to them. Every case
 * locates its row through find, which creates and prepends a missing visitor, so updates for
 * unknown visitors add rows. After any message, known or not, the unread counts are summed into
 * the tab badge and the adapter redraws.
 */
package cn.xiaoneng.handler;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.xiaoneng.activity.TabHostActivity;
import cn.xiaoneng.adapter.MessageListAdapter;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.util2.TransferData;

/**
 * Handler of the visitor list screen. The what codes 100-112 sent by BaseActivity,
 * T2DMessageHandler and CrmNameCallback update chatConfigs, and the list is redrawn after each.
 */
public class UIDispatcher extends Handler {
	public List<ChatConfig> chatConfigs = new ArrayList<ChatConfig>();
	public MessageListAdapter adapter;
	FrameLayout frameLayout;
	TextView statusText;
	ProgressBar progressBar;

	UIDispatcher(Activity activity) {
		// The adapter is given this very list, so the in-place changes below show after
		// notifyDataSetChanged.
		adapter = new MessageListAdapter(activity, chatConfigs);
	}

	/**
	 * Returns the visitor's row. A visitor not listed yet is added on top.
	 */
	private ChatConfig find(String userId, String userName) {
		for (ChatConfig chatConfig : chatConfigs) {
			// Rows without a user id never match, and neither does a null userId, so a null id
			// always gets a new row.
			if (chatConfig.getUserId() != null && chatConfig.getUserId().equals(userId)) {
				return chatConfig;
			}
		}
		ChatConfig chatConfig = new ChatConfig();
		chatConfig.setUserId(userId);
		chatConfig.setUserName(userName);
		chatConfigs.add(0, chatConfig);
		return chatConfig;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String userId = data.getString("guestuserid");
		ChatConfig chatConfig;
		switch (msg.what) {
		case 100: // the recent visitor list arrived
			chatConfigs.clear();
			// The list is refilled in place, not reassigned, so the adapter keeps its reference.
			chatConfigs.addAll(T2DMessageHandler.getInstance().recentUserList);
			frameLayout.setVisibility(View.GONE);
			break;
		case 101: // last message
			chatConfig = find(userId, null);
			chatConfig.setLastMessage(data.getString("latestmessage"));
			chatConfig.setLastMessageTime(data.getLong("msgtime"));
			break;
		case 102: // unread count
			find(userId, data.getString("guestusername")).setUnreadCount(data.getInt("msgcount"));
			break;
		case 103: // a chat message of the visitor: the last message, received now and unread
			chatConfig = find(data.getString("destid"), data.getString("destinfo"));
			chatConfig.setSessionId(data.getString("chatsessionid"));
			chatConfig.setLastMessage(data.getString("msg"));
			chatConfig.setLastMessageTime(System.currentTimeMillis());
			// Each message adds one unread, so a row at 2 shows 3.
			chatConfig.setUnreadCount(chatConfig.getUnreadCount() + 1);
			break;
		case 104: // visitor info changed: the new info replaces the row, which keeps its session and messages
			chatConfig = (ChatConfig) msg.obj;
			// If the visitor was not listed, find first adds a blank row, which the new info then
			// replaces in the same position.
			ChatConfig old = find(data.getString("userid"), null);
			chatConfig.setSessionId(old.getSessionId());
			chatConfig.setUnreadCount(old.getUnreadCount());
			chatConfig.setLastMessage(old.getLastMessage());
			chatConfig.setLastMessageTime(old.getLastMessageTime());
			chatConfig.setNickname(old.getNickname());
			chatConfigs.set(chatConfigs.indexOf(old), chatConfig);
			break;
		case 105: // a chat transferred to this agent
			chatConfig = find(data.getString("destid"), null);
			chatConfig.setSessionId(data.getString("chatsessionid"));
			chatConfig.setSession((TransferData) msg.obj);
			break;
		case 106: // source and device type, which pick the avatar
			chatConfig = find(userId, data.getString("guestusername"));
			chatConfig.setAccountId(data.getString("source"));
			chatConfig.setThreadCount(data.getInt("devicetype"));
			break;
		case 107: // the agent's action on the visitor: cancelled (0) leaves the list
			if (data.getInt("action") == 0) {
				// A cancel for an unlisted visitor adds it through find and removes it again,
				// leaving the list unchanged.
				chatConfigs.remove(find(userId, null));
			}
			break;
		case 108: // connection status in arg1: 5 logged in; 1 connect failed and 9 disconnected are no network
			// An arg1 of 5 hides the overlay. 1 or 9 shows it with only the status text, and any
			// other value shows it with the progress bar.
			boolean offline = msg.arg1 == 1 || msg.arg1 == 9;
			frameLayout.setVisibility(msg.arg1 == 5 ? View.GONE : View.VISIBLE);
			progressBar.setVisibility(offline ? View.GONE : View.VISIBLE);
			statusText.setVisibility(offline ? View.VISIBLE : View.GONE);
			break;
		case 111: // invitation answered: the invited visitor is listed
			find(userId, data.getString("guestusername"));
			break;
		case 112: // CRM names by guest user id
			Map crmNames = (Map) msg.obj;
			// Every row with a matching user id is renamed; names for unlisted visitors are
			// ignored, since find is not used here.
			for (Object crmUserId : crmNames.keySet()) {
				for (ChatConfig config : chatConfigs) {
					if (crmUserId.equals(config.getUserId())) {
						config.setNickname((String) crmNames.get(crmUserId));
					}
				}
			}
			break;
		}
		// 110 (back on the screen) only redraws. The tab badge shows the unread total.
		int unread = 0;
		// Summed over all rows after every message: rows with 2 and 3 unread put 5 on the badge.
		for (ChatConfig config : chatConfigs) {
			unread += config.getUnreadCount();
		}
		TabHostActivity.updateConsultBadge(unread);
		adapter.notifyDataSetChanged();
	}
}
