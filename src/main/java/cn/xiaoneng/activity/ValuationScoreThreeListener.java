/*
 * Score-three button of the rating screen: sets satisfaction to 3, passes it to
 * updateSatisfactionViews to redraw the choices, and hides the suggestion input.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

class ValuationScoreThreeListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreThreeListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.satisfaction = 3;
        activity.updateSatisfactionViews(activity.satisfaction);
        // Only scores 1 and 2 show the box.
        activity.suggestionInput.setVisibility(View.GONE);
    }
}
