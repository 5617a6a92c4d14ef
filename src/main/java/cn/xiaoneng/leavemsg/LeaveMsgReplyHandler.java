/*
 * Handles the server's answer to a leave-message reply. Both what 10 and what 50 reload the list
 * through LeaveMsgManager, so the tabs refresh whether or not the reply succeeded. For what 10,
 * the body is also checked, and a failure toast is shown when it reports failure.
 */
package cn.xiaoneng.leavemsg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.xiaoneng.util2.Logger;

import org.json.JSONObject;

class LeaveMsgReplyHandler extends Handler {
    private final Context context;

    LeaveMsgReplyHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.debug("上传处理", "msg.obj=" + msg.obj);
        switch (msg.what) {
            case 10:
                // The reload is started before the body is examined.
                LeaveMsgManager.loadLeaveMessages(context);
                if (msg.obj != null && msg.obj.toString() != null) {
                    String leaveMsginfo = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(leaveMsginfo);
                        // Defaults to 1, so only an explicit returndata of 0 shows the failure
                        // toast. A body that cannot be parsed is printed and ignored.
                        int returnData = 1;
                        if(jsonObject.has("returndata")){
                            returnData = jsonObject.optInt("returndata", 1);
                        }
                        if(returnData == 0){
                            Toast.makeText(context, "回复留言失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 50:
                LeaveMsgManager.loadLeaveMessages(context);
                break;

            default:
                break;
        }
    }
}
