/*
 * Runs for ChatActivity to apply a history page, a single message, or both to session.messageList.
 * The page is merged first and history reloaded. A null message with mode 0 marks history as
 * loaded and, in chatMode 0, refreshes the title, input area and chat view. A non-null message is
 * then filtered by type, may close the chat window, and is either matched by msgId to update its
 * send status or appended. The task reads and writes activity fields directly, among them session,
 * placeholderMessage, closeAfterEvaluation and historyPage.
 */
package cn.xiaoneng.activity;

import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.message.BaseMessage;
import cn.xiaoneng.message.EvaluateMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Merges a loaded page and/or one message into the session list and updates the list view. Any
 * exception is reported through Logger.error.
 */
class ShowMessageTask implements Runnable {
    /**
     * Loaded page; null or empty skips both the merge and the history reload.
     */
    private final List messages;
    /**
     * Single message to apply; null means only the page and the mode are handled.
     */
    private final BaseMessage message;
    final ChatActivity activity;
    /**
     * Only 0 is checked: together with a null message it marks history as loaded.
     */
    private final int mode;

    ShowMessageTask(ChatActivity activity, List messages, BaseMessage message, int mode) {
        this.activity = activity;
        this.messages = messages;
        this.message = message;
        this.mode = mode;
    }

   public void run() {
        try {
            boolean isSame = false;
            boolean found = false;
            Iterator iterator;
            BaseMessage itemMsg;
            if (this.messages != null && this.messages.size() != 0) {
                if (this.activity.session.messageList.size() != 0) {
                    Iterator existing = this.activity.session.messageList.iterator();

                    // Put the loaded messages in front of the shown ones unless they are already there
                    while(true) {
                        if (!existing.hasNext()) {
                            if (!isSame) {
                                List shown = new ArrayList();
                                shown.addAll(this.activity.session.messageList);
                                this.activity.session.messageList.clear();
                                this.activity.session.messageList.addAll(this.messages);
                                this.activity.session.messageList.addAll(shown);
                            }
                            break;
                        }

                        BaseMessage existingMsg = (BaseMessage)existing.next();
                        // Only the first loaded message's id is compared, so the page is prepended
                        // whole or not at all; e.g. shown [X,Y] and loaded [A,B] become [A,B,X,Y],
                        // while loaded [Y,Z] leaves the list unchanged.
                        if (existingMsg.msgId.equals(((BaseMessage) this.messages.get(0)).msgId)) {
                            isSame = true;
                            break;
                        }
                    }
                } else {
                    this.activity.session.messageList.addAll(this.messages);
                }

                // Runs after any non-empty page, including one that was already shown.
                this.activity.loadHistory(this.activity.historyPage, true);
            }

            if (this.message == null && this.mode == 0) {
                this.activity.session.historyLoaded = true;
                if (this.activity.chatMode == 0) {
                    this.activity.refreshTitleBar(this.activity.session);
                    this.activity.refreshInputArea(this.activity.session);
                    this.activity.refreshChatView(this.activity.session);
                }
            }

            // A message with msgType 0 skips every remaining step, including the list update.
            if (this.message == null || this.message.msgType != 0) {
                // For msgType 5, extraType 0, 55, 57, 58, 59 and 513 end the task without touching
                // the list, and so does 53 in chatMode 0.
                if (this.message != null && this.message.msgType == 5) {
                    if (this.message.extraType == 0) {
                        return;
                    }

                    if (this.message.extraType == 57) {
                        return;
                    }

                    if (this.activity.chatMode == 0 && this.message.extraType == 53) {
                        return;
                    }

                    if (this.message.extraType == 55) {
                        return;
                    }
                    if (this.message.extraType == 58) {
                        return;
                    }
                    EvaluateMessage evaluateMessage;
                    // This branch does not return: after the window closes, the message still goes
                    // through the cast and the list update below.
                    if (this.message.extraType == 53 && this.activity.closeAfterEvaluation) {
                        this.activity.closeAfterEvaluation = false;
                        MessageSender.getInstance().closeChat(this.activity.chatId);
                        Logger.info("关闭聊窗ChatActivity", "4");
                        this.activity.closeChatWindow();
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.xn_valuationtip_hasposted), Toast.LENGTH_SHORT).show();
                    }

                    if (this.message.extraType == 513) {
                        return;
                    }

                    // Any msgType 5 message reaching here must be an EvaluateMessage; otherwise
                    // the ClassCastException is caught and logged below.
                    evaluateMessage = (EvaluateMessage)this.message;
                    if (this.message.extraType == 59) {
                        return;
                    }

                    // Like the branch above, this falls through to the list update after closing.
                    if (this.message.extraType == 56 && evaluateMessage.replyCount == 2) {
                        MessageSender.getInstance().closeChat(this.activity.chatId);
                        Logger.info("关闭聊窗ChatActivity", "5");
                        this.activity.closeChatWindow();
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.xn_switch_succeed), Toast.LENGTH_SHORT).show();
                    }
                }

                if (this.message == null) {
                    return;
                }

                // Scans the whole list with no early exit: items with extraType 517 are never
                // matched by msgId, and every id match gets the new sendStatus.
                iterator = this.activity.session.messageList.iterator();

                while(true) {
                    do {
                        if (!iterator.hasNext()) {
                            // When nothing matched, the remembered 517 entry, which may remain
                            // from an earlier run, is removed before appending; e.g. [A(517), B]
                            // plus a new 517 message C gives [B, C].
                            if (!found) {
                                if (this.activity.placeholderMessage != null) {
                                    this.activity.session.messageList.remove(this.activity.placeholderMessage);
                                    this.activity.placeholderMessage = null;
                                }

                                this.activity.session.messageList.add(this.message);
                                this.activity.messageAdapter.notifyDataSetChanged();
                                // Type 1 messages scroll to the end without taking focus.
                                if (this.message.msgType != 1) {
                                    this.activity.messageListView.requestFocusFromTouch();
                                }

                                this.activity.messageListView.setSelection(this.activity.messageListView.getCount() - 1);
                                return;
                            }

                            // A matched message only changes status; the view jumps to the end
                            // only for an unpinned msgType 2.
                            this.activity.messageAdapter.notifyDataSetChanged();
                            if (this.message.msgType == 2 && !this.message.isPinned) {
                                this.activity.messageListView.requestFocusFromTouch();
                                this.activity.messageListView.setSelection(this.activity.messageListView.getCount() - 1);
                            }

                            return;
                        }

                        itemMsg = (BaseMessage)iterator.next();
                        // Remember the 517 entry so a new 517 message replaces it
                        if (itemMsg.extraType == 517 && this.message.extraType == 517) {
                            this.activity.placeholderMessage = itemMsg;
                        }
                    } while(itemMsg.extraType == 517);

                    if (itemMsg.msgId.equals(this.message.msgId)) {
                        itemMsg.sendStatus = this.message.sendStatus;
                        found = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Exception onChatShowMessage:", e.toString());
        }

    }
}
