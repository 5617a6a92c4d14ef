package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sets satisfaction 2. Low scores reveal the suggestion box.
 */
class ValuationScoreTwoListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationScoreTwoListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.defaultSatisfaction = 2;
        activity.updateSatisfactionViews(activity.defaultSatisfaction);
        // 0 is View.VISIBLE. Only scores 1 and 2 set this.
        activity.suggestionInput.setVisibility(0);
    }
}
