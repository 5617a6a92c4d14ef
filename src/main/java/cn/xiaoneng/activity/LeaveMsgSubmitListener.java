/*
 * Checks and submits the leave-message form. The fields are tested in a fixed order: required
 * content, name, phone and email, then the phone and email formats. The first failure shows its
 * one tip and stops. A form that passes is packed into ItemData, completed from the current
 * session with copyUserInfo, sent for the current chat id, and a loading dialog is shown. Any
 * exception is printed.
 */
package cn.xiaoneng.activity;

import android.text.TextUtils;
import android.view.View;

import cn.xiaoneng.R;
import cn.xiaoneng.core.ChatControllerImpl;
import cn.xiaoneng.core.ChatSession;
import cn.xiaoneng.api.ItemData;
import cn.xiaoneng.api.MessageSender;

/**
 * 留言页面的提交按钮点击事件 Listener
 */
class LeaveMsgSubmitListener implements View.OnClickListener {
    final LeaveMsgActivity activity;

    LeaveMsgSubmitListener(LeaveMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            String name = activity.nameInput.getText().toString().trim();// 用户名字
            String question = activity.leaveMsgInput.getText().toString().trim();// 留言内容
            // Unlike the other fields, the phone is not trimmed, so spaces count as content and
            // reach the format check.
            String phone = activity.phoneInput.getText().toString();// 用户电话
            String email = activity.emailInput.getText().toString().trim();// 用户邮箱

            // Each check runs only when the activity's matching flag is set. With leaveMsgValid
            // false, empty content passes.
            if (activity.leaveMsgValid && TextUtils.isEmpty(question)) {// 必填项不能为空
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_content));
                return;
            } else if (activity.nameValid && TextUtils.isEmpty(name)) {
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_name));
                return;
            } else if (activity.phoneValid && TextUtils.isEmpty(phone)) {
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_phone));
                return;
            } else if (activity.emailValid && TextUtils.isEmpty(email)) {
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_email));
                return;
            } else if (activity.phoneValid && !TextUtils.isEmpty(phone)
                    && !activity.isValidPhone(phone)) {
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_truephone));
                return;
            } else if (activity.emailValid && !TextUtils.isEmpty(email)
                    && !activity.isValidEmail(email)) {
                activity.showTip(activity.getResources().getString(R.string.xn_tt_leavemsgtip_trueemail));
                return;
            } else {
                ItemData itemData = new ItemData();
                itemData.name = name;
                itemData.phone = phone;
                itemData.email = email;
                itemData.content = question;

                // The session stays null when no controller exists, and copyUserInfo then
                // receives null.
                ChatSession curSessionContext = null;
                if (ChatControllerImpl.getInstance() != null) {
                    curSessionContext = ChatControllerImpl.getInstance().getCurrentSession();
                }
                activity.copyUserInfo(curSessionContext, itemData);
                // With no controller this line throws after copyUserInfo ran. The catch
                // below logs it and no loading dialog shows.
                MessageSender.getInstance().sendLeaveMessage(ChatControllerImpl.getInstance().getCurrentChatId(), itemData);

                // The dialog is stored in a static field of LeaveMsgActivity and is created only
                // after the send call has returned.
                LeaveMsgActivity.loadingDialog = activity.createLoadingDialog(activity,
                        "正在留言...");
                LeaveMsgActivity.loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
