/*
 * Caches the child views of one leave-message row. The adapter fills it once on inflate and reads
 * it back from the view tag afterwards.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LeaveMessageHolder {
    final LeaveMessageAdapter adapter;
    RelativeLayout layout;
    ImageView avatar;
    TextView contentText;
    TextView nameText;
    TextView timeText;

    LeaveMessageHolder(LeaveMessageAdapter adapter) {
        this.adapter = adapter;
    }
}
