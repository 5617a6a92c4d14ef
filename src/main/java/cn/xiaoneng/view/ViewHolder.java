/*
 * Caches the icon and title views of one IconTextAdapter row, stored as the row's tag so recycled
 * rows skip findViewById.
 */
package cn.xiaoneng.view;

import android.widget.ImageView;
import android.widget.TextView;

// IconTextAdapter 列表项的控件缓存
class ViewHolder {
    final IconTextAdapter adapter;
    ImageView icon;
    TextView title;
    
    ViewHolder(IconTextAdapter adapter) {
        this.adapter = adapter;
    }
}
