/*
 * Receives evaluation-settings replies on an Android Handler and forwards the parsed settings to
 * the owning ChatControllerImpl. Each message object is JSON text followed by '@' and a session
 * id. Only what code 10 is parsed, and only a status code of "0000001" leads to the
 * onEvaluationSettings callback.
 */
package cn.xiaoneng.core;

import android.os.Handler;
import android.os.Message;

import cn.xiaoneng.util2.Logger;

import org.json.JSONObject;

class EvaluationHandler extends Handler{
      /**
       * Controller that receives onEvaluationSettings; fixed at construction.
       */
      final ChatControllerImpl owner;  
	
	EvaluationHandler(ChatControllerImpl ownerClient)
	{
		owner = ownerClient;
	}
        
        @Override
        public void handleMessage(Message msg) {

        	super.handleMessage(msg);
             Logger.info("评价设置", "msg.obj.toString()="+msg.obj.toString());
            String jsString = msg.obj.toString();
            if(jsString == null || jsString.trim().length() == 0){
            	return;
            }
            // the session id follows the last '@'
            int atPos = jsString.lastIndexOf("@");
            // With no '@', lastIndexOf returns -1 and the whole string becomes the session id;
            // "{...}@s42" gives "s42".
            String sessionid = jsString.substring(atPos + 1);
            switch (msg.what) {
            case 10:
           
                    try 
                    {
                            // The JSON is cut at the last '@', where the session id starts, so an
                            // '@' inside the JSON stays. With no '@', substring(0, -1) throws and
                            // the catch logs it.
                            jsString = jsString.substring(0, atPos); 
                            JSONObject jsonObj = new JSONObject(jsString);
                            JSONObject statusObj = jsonObj.optJSONObject("status");
                            // A missing status object makes this throw; the catch below logs it
                            // and no callback is made.
                            String code = statusObj.optString("code", null);
                            String message = null;
                            int enableevaluation = 0;
                            int evaluation = 0;
                            JSONObject commentstyleObj = null;
                            int evalualbe_msgnum = 0;
                            int evalualbe_msgnum_force = 0;
                            JSONObject commentcontentObj = null;
                            // required defaults to 1, progress to 0 and proposal to an empty
                            // string when commentcontent lacks them.
                            int required = 1;
                            int progress = 0;
                            String proposal = "";
                            
                            if(code != null && code.equals("0000001")){
                            	message = statusObj.optString("message", null);
                            	commentstyleObj = statusObj.optJSONObject("commentstyle");
                            	// A missing commentstyle or commentcontent object raises a
                            	// NullPointerException that the catch absorbs, so the callback is
                            	// then skipped.
                            	enableevaluation = commentstyleObj.optInt("enableevaluation", 0);  //是否允许评价
                            	evaluation = commentstyleObj.optInt("evaluation", 0);
                            	evalualbe_msgnum = commentstyleObj.optInt("evalualbe_msgnum", 0);
                            	evalualbe_msgnum_force = commentstyleObj.optInt("evalualbe_msgnum_force", 0);
                            	
                            	commentcontentObj = statusObj.optJSONObject("commentcontent");
                            	required = commentcontentObj.optInt("required", 1);
                            	progress = commentcontentObj.optInt("progress", 0);
                            	proposal = commentcontentObj.optString("proposal", "");
                            	
                            	// Passes the session id, the required flag, the enable flag and
                            	// the proposal, in that order.
                            	owner.onEvaluationSettings(sessionid, required, enableevaluation, proposal);
                            }
                            	
                    } catch (Exception e) 
                    {
                    	Logger.error("Exception getEvalueSettings:", e.toString());
                    }            
                    break;
                     
            default:
                    break;
            }            

        }
      
}
