/*
 * Runnable that applies a status change to the chat screen and skips it unless its session id
 * matches the chat being shown. It marks trial chats in the title and updates the session's
 * connected, queue and status-text fields from a status code. It then shows the status bar and
 * decides whether tapping the text opens the leave-message screen. Code 0 hides the bar, and codes
 * 1 to 5 each set their own text.
 */
package cn.xiaoneng.activity;

import android.view.View;

import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.R;

class ChatStatusUpdater implements Runnable {
    final ChatActivity activity;
    private final String sessionId;
    private final int changeType;
    private final int statusCode;
    /**
     * Position in the queue; used only by status code 4.
     */
    private final int queueNumber;

    ChatStatusUpdater(ChatActivity activity, String sessionId, int changeType, int statusCode, int queueNumber) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.changeType = changeType;
        this.statusCode = statusCode;
        this.queueNumber = queueNumber;
    }

    @Override
    public void run() {
        // A null, blank or different session id means the update belongs to another chat, so the
        // whole run is skipped.
        if (this.sessionId != null && this.sessionId.trim().length() != 0 && this.sessionId.equals(activity.chatId)) {
            if (this.changeType == 0) {
                String str = activity.titleText.getText().toString();
                // Skipped when the title already ends with the trial marker, so repeated type-0
                // updates add it only once.
                if (!str.endsWith("（试用）")) {
                    activity.titleText.setText(str + activity.getResources().getString(R.string.xn_sdk_tryuse));
                }
            }

            if (activity.session != null) {
                // Reset before the code is examined; only codes 3 and 4 set it back to true.
                activity.session.queuingOrOffline = false;
            }
            if (this.statusCode == 0) {
                if (activity.session != null) {
                    activity.session.connected = true;
                }

                // Code 0 means connected, so the bar is hidden and nothing below runs. Without a
                // session, a non-zero code changes nothing on screen.
                activity.statusBar.setVisibility(View.GONE);
            } else if (activity.session != null) {
                // Every non-zero code marks the session disconnected and resets serviceStatus to 0
                // before its text is chosen.
                activity.session.serviceStatus = 0;
                activity.session.connected = false;
                if (this.statusCode == 1) {
                    activity.session.statusText = "亲！当前无网络连接哦！";
                }

                if (this.statusCode == 2) {
                    activity.session.statusText = "正在请求客服...";
                }

                String queuingTipsStart;
                String queuingTipsEnd;
                if (this.statusCode == 4) {
                    activity.session.queuingOrOffline = true;
                    queuingTipsStart = activity.getResources().getString(R.string.xn_queuing_tips1);
                    queuingTipsEnd = activity.getResources().getString(R.string.xn_queuing_tips2);
                    // The queue number sits between two resource strings; for example, 3 gives
                    // tips1 + "3" + tips2.
                    activity.session.statusText = queuingTipsStart + this.queueNumber + queuingTipsEnd;
                    if (activity.session.leaveMessageMode != 0) {
                        // When leaveMessageMode is non-zero, the "click to leave a message"
                        // wording becomes "please wait", because tapping opens nothing in that
                        // mode (see the clickable check below).
                        activity.session.statusText = activity.session.statusText.replace("点击留言！", "请稍候！");
                    }
                }

                if (this.statusCode == 3) {
                    activity.session.queuingOrOffline = true;
                    activity.session.statusText = "客服不在线    点击留言！";
                    if (activity.session.leaveMessageMode != 0) {
                        // In that mode the prompt and all spaces are stripped, and the offline
                        // message appears in a dialog once per session; offlineDialogShown stops
                        // later updates from showing it again.
                        activity.session.statusText = activity.session.statusText.replace("点击留言！", "").replace(" ", "");
                        if (!activity.session.offlineDialogShown) {
                            NormalDialog offlineDialog = NormalDialog.show(activity, R.style.XNDialog, activity.session.offlineMessage, activity.getResources().getString(R.string.xn_confirm), null, null);
                            offlineDialog.show();
                            activity.session.offlineDialogShown = true;
                        }
                    }
                }

                if (this.statusCode == 5) {
                    activity.session.queuingOrOffline = false;
                    // Code 5 clears queuingOrOffline again, so only codes 3 and 4 leave it set.
                    activity.session.statusText = activity.getApplicationContext().getResources().getString(R.string.xn_connect_chat_session);
                }

                // A code outside 0 to 5 keeps whatever text the session already had; if there is
                // none, the bar is left untouched.
                if (activity.session.statusText != null) {
                    activity.statusTextView.setText(activity.session.statusText);

                    // Shown only when the bottom panel is gone, so the bar never covers it (voice
                    // recording, whose dialog it also kept clear of, is not in the build).
                    if (activity.bottomPanel.getVisibility() == View.GONE) {
                        activity.statusBar.setVisibility(View.VISIBLE);
                        activity.statusBar.bringToFront();
                    }

                    // The text opens the leave-message screen only for codes other than 0, 1 and
                    // 2, such as offline (3) or queuing (4), and only when leaveMessageMode is 0;
                    // otherwise clicks are turned off.
                    if (this.statusCode != 0 && this.statusCode != 1 && this.statusCode != 2 && activity.session.leaveMessageMode == 0) {
                        activity.statusTextView.setClickable(true);
                        // A fresh listener is attached on each qualifying update; when clicked, it
                        // reads the chat id through this updater's activity.
                        activity.statusTextView.setOnClickListener(new ChatLeaveMessageListener(this));
                    } else {
                        activity.statusTextView.setClickable(false);
                    }
                }
            }
        }

    }
}
