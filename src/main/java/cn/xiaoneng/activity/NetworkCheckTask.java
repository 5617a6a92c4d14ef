/*
 * Timer task that checks connectivity on the timer's thread and reports to MoreActivity's handler.
 * It sends what 1 with a no-network message string when the network type is 0, and otherwise an
 * empty what 2.
 */
package cn.xiaoneng.activity;

import android.os.Message;

import java.util.TimerTask;

import cn.xiaoneng.R;
import cn.xiaoneng.util2.MyUtil;

class NetworkCheckTask extends TimerTask {
    final MoreActivity activity;

    NetworkCheckTask(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (MyUtil.getNetworkType(activity.getApplicationContext()) == 0) {// 没有网络

            String msg = activity.getApplicationContext().getResources().getString(R.string.xn_tt_nonetwork);

            Message message = Message.obtain();
            message.what = 1;
            message.obj = msg;
            activity.handler.sendMessage(message);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
