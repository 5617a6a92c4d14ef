/*
 * Receives the reply to the feedback request and only logs msg.obj. No value of what leads to any
 * other action.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

class FeedbackHandler extends Handler {
    final FeedbackSubmitListener listener;

    FeedbackHandler(FeedbackSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.debug("问题反馈", "返回信息：msg.obj.toString()=" + msg.obj.toString());
        switch (msg.what) {
            default:
                break;
        }
    }
}
