/*
 * Holds the icon view of one emoji cell so a recycled cell skips findViewById.
 */
package cn.xiaoneng.adapter;

import android.widget.ImageView;

class FaceViewHolder {
    final FaceListAdapter adapter;
    public ImageView icon;

    FaceViewHolder(FaceListAdapter adapter) {
        this.adapter = adapter;
    }
}
