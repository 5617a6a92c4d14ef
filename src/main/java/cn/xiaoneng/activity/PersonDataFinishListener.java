/*
 * Click handler that closes the PersonDataActivity it holds by calling finish on it; the clicked
 * view is ignored.
 */
package cn.xiaoneng.activity;

import android.view.View;

class PersonDataFinishListener implements View.OnClickListener {
    final PersonDataActivity activity;

    PersonDataFinishListener(PersonDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
