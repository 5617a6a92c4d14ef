/*
 * The three solve-status listeners of ValuationActivity share its solveStatus field. The last one
 * tapped decides the value, 20 here and 30 or 10 in the others, that updateSolveViews then draws.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sets solve status 20 and refreshes the solve-status views to show it.
 */
class ValuationSolvingListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationSolvingListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.solveStatus = 20;
        activity.updateSolveViews(activity.solveStatus);
    }
}
