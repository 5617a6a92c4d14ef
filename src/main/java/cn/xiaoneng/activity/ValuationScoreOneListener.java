/*
 * Score-one button: stores 1 as the satisfaction, redraws the score views and shows the suggestion
 * box so the user can say what went wrong.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ValuationScoreOneListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreOneListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.satisfaction = 1;
        activity.updateSatisfactionViews(activity.satisfaction);
        activity.suggestionInput.setVisibility(View.VISIBLE);
    }
}
