/*
 * Hides the soft keyboard when the rating screen's background layout is pressed or dragged on,
 * provided some view has focus and is attached to a window. It returns false for every event, so
 * the touch still reaches the view's own handling.
 */
package cn.xiaoneng.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;

import cn.xiaoneng.R;

class ValuationTouchListener implements OnTouchListener {
    final ValuationActivity activity;

    ValuationTouchListener(ValuationActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both checks guard the call: getCurrentFocus is null when nothing has focus, and
                // the window token is null for a view not attached to a window.
                if (v.getId() == R.id.rl_valuation &&
                        activity.getCurrentFocus() != null && activity.getCurrentFocus()
                        .getWindowToken() != null) {
                    // A keyboard the user opened explicitly stays open.
                    activity.inputMethodManager
                            .hideSoftInputFromWindow(activity.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            // Lifting the finger does nothing; the keyboard is handled only on down and move.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (v.getId() == R.id.rl_valuation &&
                        activity.getCurrentFocus() != null && activity.getCurrentFocus()
                        .getWindowToken() != null) {
                    activity.inputMethodManager
                            .hideSoftInputFromWindow(activity.getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
        }

        return false;
    }
}
