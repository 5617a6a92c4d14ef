/*
 * Switches the agent to online from the status popup. It closes the popup, shows the online icon,
 * and sends a JSON object with status 1 over the T2D connection. It then records status 1 in the
 * global login user and saves that user to the account store under storeName.
 */
package cn.xiaoneng.activity;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import cn.xiaoneng.R;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.util2.GlobalParams;

/**
 * 上线
 */
class ConsultStatusOnlineListener implements View.OnClickListener {
    final ConsultationActivity activity;

    ConsultStatusOnlineListener(ConsultationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // popupWindow must be non-null here. It is dismissed before the status changes.
        activity.popupWindow.dismiss();
        activity.statusIcon.setBackgroundResource(R.drawable.xn_tt_status_online);
        JSONObject obj = new JSONObject();
        try {
            // Status 1 is sent to the server and then stored in the saved login user.
            obj.put("status", 1);
        } catch (JSONException e) {
            // put with a constant key and an int value is not expected to fail, so the catch only
            // logs.
            e.printStackTrace();
        }
        T2DConnectionManager.getInstance().requestUpdateUserInfomation(obj.toString());
        // The local status changes without waiting for a server reply, so PersonDataActivity reads
        // 1 from GlobalParams.loginUser at once.
        GlobalParams.loginUser.status = 1;
        AccountStore.saveUser(activity.getApplicationContext(), GlobalParams.storeName, GlobalParams.loginUser);
    }
}
