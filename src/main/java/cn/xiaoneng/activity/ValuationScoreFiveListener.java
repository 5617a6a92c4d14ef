/*
 * Score-five button of the rating screen: records satisfaction 5, refreshes the score views
 * through updateSatisfactionViews and hides the suggestion box.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ValuationScoreFiveListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreFiveListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.satisfaction = 5;
        activity.updateSatisfactionViews(activity.satisfaction);
        activity.suggestionInput.setVisibility(View.GONE);
    }
}
