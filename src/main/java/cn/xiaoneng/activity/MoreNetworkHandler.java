/*
 * Turns messages sent to MoreActivity.handler into the no-network banner's visibility: 1 shows it,
 * 2 hides it, and other codes are ignored. Created as an activity field with no explicit looper,
 * the handler runs on the UI thread, so it may touch views. The null checks cover a message that
 * arrives before onCreate found the banner.
 */
package cn.xiaoneng.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * <p>Description: 解决通知UI更新的</p>
 *
 */
class MoreNetworkHandler extends Handler {
    final MoreActivity activity;

    MoreNetworkHandler(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {// 没有网络
                if (activity.noNetworkBanner != null) {
                    activity.noNetworkBanner.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {// 有网络
                if (activity.noNetworkBanner != null) {
                    activity.noNetworkBanner.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

}
