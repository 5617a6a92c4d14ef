/*
 * Opens PersonDataActivity when a view bound to this listener is clicked, launching it from the
 * MoreActivity held here.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.view.View;

class PersonDataClickListener implements View.OnClickListener {
    final MoreActivity activity;

    PersonDataClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The target is named by class, and no extras are added.
        intent.setClass(activity, PersonDataActivity.class);
        activity.startActivity(intent);
    }
}
