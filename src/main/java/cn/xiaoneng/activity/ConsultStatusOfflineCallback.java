/*
 * When the dialog is confirmed, this switches the logged-in user to status 4. It sets the
 * status_offline drawable, sends the JSON {"status":4} through the connection manager and resets
 * the provider's local state. It then writes the status into the global login user and saves that
 * user locally. Cancel does nothing.
 */
package cn.xiaoneng.activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.R;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;

/**
 * 确定回调接口
 **/
class ConsultStatusOfflineCallback implements DialogCallback {
    final ConsultationActivity activity;

    ConsultStatusOfflineCallback(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String extra) {
        activity.statusIcon.setBackgroundResource(R.drawable.xn_tt_status_offline);
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        T2DConnectionManager.getInstance().requestUpdateUserInfomation(obj.toString());
        //设置本地状态
        ChatControllerProvider.getInstance().resetLocalState();
        GlobalParams.loginUser.status = 4;
        AccountStore.saveUser(activity.getApplicationContext(), GlobalParams.storeName, GlobalParams.loginUser);
    }

    @Override
    public void onCancel(String extra) {
    }
}
