/*
 * Score-four button: stores 4 as the satisfaction, redraws the score views with it and hides the
 * suggestion box, which stays hidden for this score.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ValuationScoreFourListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreFourListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.satisfaction = 4;
        activity.updateSatisfactionViews(activity.satisfaction);
        activity.suggestionInput.setVisibility(View.GONE);
    }
}
