/*
 * Sends the rating when submit is clicked. The current session's evaluateState is set to 0, and a
 * type-53 event carrying the score, the solve status and the trimmed suggestion goes to the
 * current target; then the screen closes.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.xiaoneng.api.ChatEvent;
import cn.xiaoneng.api.MessageSender;
import cn.xiaoneng.core.ChatControllerImpl;

class ValuationSubmitListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationSubmitListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A chat is rated once: a second rating is refused.
        if (ChatControllerImpl.getInstance().getCurrentSession().evaluateState == 0) {
            Toast.makeText(activity, R.string.xn_valuationtip_hasposted, Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }
        // Set before sending, so a repeated click takes the branch above and the event goes out
        // only once.
        ChatControllerImpl.getInstance().getCurrentSession().evaluateState = 0;
        ChatEvent event = new ChatEvent();
        event.type = 53;
        event.evaluateScore = activity.satisfaction;
        event.problemId = activity.solveStatus;
        event.proposal = activity.suggestionInput.getText().toString().trim();
        MessageSender.getInstance().sendEvent(ChatControllerImpl.getInstance().getCurrentTarget(), event);
        activity.finish();
    }
}
