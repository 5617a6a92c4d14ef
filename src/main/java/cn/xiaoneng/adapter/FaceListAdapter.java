/*
 * Feeds an emoji grid from a list of EmojiItem objects, inflating one item layout per cell and
 * reusing recycled cells through the FaceViewHolder kept in the view tag.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.xiaoneng.R;
import cn.xiaoneng.emoji.EmojiItem;

import java.util.List;

public class FaceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List faces;
    /**
     * The item count is fixed at construction, so adding to or removing from the list later does
     * not change getCount.
     */
    private int count = 0;

    public FaceListAdapter(Context context, List faces) {
        inflater = LayoutInflater.from(context);
        this.faces = faces;
        count = faces.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder = null;
        EmojiItem item = (EmojiItem) faces.get(position);
        if (convertView == null) {
            holder = new FaceViewHolder(this);
            convertView = inflater.inflate(R.layout.xn_item_facelist, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_iv_face);
            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }
        // Three cases: the delete icon shows its image with no background. An item with no text is
        // a blank cell with no image and no background. Any other item shows its image and is
        // tagged with the item so a click handler can read it back.
        if (item.getResId() == R.drawable.face_del_icon) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageResource(item.getResId());
        } else if (TextUtils.isEmpty(item.getText())) {
            convertView.setBackgroundDrawable(null);
            holder.icon.setImageDrawable(null);
        } else {
            holder.icon.setTag(item);
            holder.icon.setImageResource(item.getResId());
        }
        return convertView;
    }

}
