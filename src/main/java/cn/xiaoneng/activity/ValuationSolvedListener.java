/*
 * The three solve-status listeners of ValuationActivity share its solveStatus field. The last one
 * tapped decides the value, 30 here and 20 or 10 in the others, that updateSolveViews then draws.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sets solve status 30 and refreshes the solve-status views to show it.
 */
class ValuationSolvedListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationSolvedListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.solveStatus = 30;
        activity.updateSolveViews(activity.solveStatus);
    }
}
