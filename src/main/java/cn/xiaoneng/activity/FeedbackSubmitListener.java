/*
 * Sends the text typed on the feedback screen. Empty input only shows a toast. Otherwise, if a
 * user is logged in, the request URL is built from the feedback URL, the user's token and site id,
 * the device id, the app version and the nodeparam parameter made from the content. That URL is
 * handed to HttpClient with a FeedbackHandler, a success toast shows and the screen closes.
 */
package cn.xiaoneng.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.R;
import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpClient;
import cn.xiaoneng.util2.HttpHandlerWrapper;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.UrlParamBuilder;

/**
 * 提交反馈信息
 */
class FeedbackSubmitListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSubmitListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String content = activity.contentInput.getText().toString().trim();// 用户意见
        String itemContentNode = UrlParamBuilder.build("nodeparam", content);
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.xn_tt_feedback_content),
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        /**
         * 调接口
         */
        FeedbackHandler feedbackHandler = new FeedbackHandler(this);
        // With no logged-in user, nothing is sent, no toast shows and the screen stays open.
        if (GlobalParams.loginUser != null) {
            String feedbackurl = GlobalParams.feedbackUrl + "?userid=" + GlobalParams.loginUser.userToken
                    + "&siteid=" + GlobalParams.loginUser.siteId + "&sid=" + GlobalParams.deviceUuid
                    + "&nodeid=Android_APP_" + XNApplication.versionName + "&" + itemContentNode;

            // The ids in the query stay out of the log.
            Logger.debug("问题反馈", "feedbackurl=" + GlobalParams.feedbackUrl);
            HttpHandlerWrapper simpleHttpHandler = new HttpHandlerWrapper(feedbackHandler);
            HttpClient.getInstance().request(simpleHttpHandler, feedbackurl, feedbackHandler, null);
            // The success toast and finish follow the request call at once, without waiting for
            // the handler to get a reply.
            Toast.makeText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.xn_tt_feedback_success), Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
