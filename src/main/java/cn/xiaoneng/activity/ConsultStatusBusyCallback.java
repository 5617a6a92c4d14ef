/*
 * When the dialog is confirmed, this switches the logged-in user to status 3. It sets the
 * status_busy drawable and sends the JSON {"status":3} through the connection manager. It then
 * writes the status into the global login user and saves that user locally. Cancel does nothing.
 */
package cn.xiaoneng.activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.R;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;

/**
 * 确定回调接口
 **/
class ConsultStatusBusyCallback implements DialogCallback {
    final ConsultationActivity activity;

    ConsultStatusBusyCallback(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String extra) {
        activity.statusIcon.setBackgroundResource(R.drawable.xn_tt_status_busy);
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        T2DConnectionManager.getInstance().requestUpdateUserInfomation(obj.toString());
        GlobalParams.loginUser.status = 3;
        AccountStore.saveUser(activity.getApplicationContext(), GlobalParams.storeName, GlobalParams.loginUser);
    }

    @Override
    public void onCancel(String extra) {
    }
}
