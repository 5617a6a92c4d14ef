/*
 * Caches one function cell's icon, title and spacer so rebinding a recycled cell needs no view
 * lookups.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class MessageFunctionHolder {
    final MessageFunctionAdapter adapter;
    ImageView icon;
    TextView nameText;
    LinearLayout blankLayout;

    MessageFunctionHolder(MessageFunctionAdapter adapter) {
        this.adapter = adapter;
    }
}
