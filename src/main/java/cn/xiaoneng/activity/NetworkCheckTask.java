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

            Message msgspace = Message.obtain();
            msgspace.what = 1;
            msgspace.obj = msg;
            activity.handler.sendMessage(msgspace);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
    }
}
