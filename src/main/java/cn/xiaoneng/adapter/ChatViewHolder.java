/*
 * Caches one chat row's child views so the adapter can rebind a recycled row without looking them
 * up again. The position field records which list index the row currently shows, and
 * AvatarLoadTask checks it.
 */
package cn.xiaoneng.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatViewHolder
{
    TextView nameText = null;
    TextView lastMessageText = null;
    TextView timeText = null;
    private TextView detailText = null;
    TextView countText = null;
    ImageView avatar = null;
    ImageView arrowIcon;
    ImageView statusIcon;
    ImageView badgeIcon;
    public Button actionButton;
    RelativeLayout rootLayout;
    RelativeLayout contentLayout;
    TextView unreadCountText;
    int position;
}
