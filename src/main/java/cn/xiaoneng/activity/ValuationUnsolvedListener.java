/*
 * The three solve-status listeners of ValuationActivity share its solveStatus field. The last one
 * tapped decides the value, 10 here and 30 or 20 in the others, that updateSolveViews then draws.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sets solve status 10 and refreshes the solve-status views to show it.
 */
class ValuationUnsolvedListener implements OnClickListener {
    final ValuationActivity activity;

    ValuationUnsolvedListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.solveStatus = 10;
        activity.updateSolveViews(activity.solveStatus);
    }
}
