/*
 * Score-two button of the rating screen: sets satisfaction to 2, passes it to
 * updateSatisfactionViews to redraw the choices, and makes the suggestion input visible.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ValuationScoreTwoListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreTwoListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.satisfaction = 2;
        activity.updateSatisfactionViews(activity.satisfaction);
        // Only scores 1 and 2 show the box.
        activity.suggestionInput.setVisibility(View.VISIBLE);
    }
}
