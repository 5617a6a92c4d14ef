/*
 * Supplies list rows that each pair one fixed icon resource with a string from the list. getView
 * inflates the row layout only when no recycled view is given, caches its icon and text views in a
 * ViewHolder stored as the view's tag, and reads them back from the tag on reuse.
 */
package cn.xiaoneng.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    private int iconRes;
    ArrayList items;
    
    
    public IconTextAdapter(Context context, int iconRes, ArrayList items) {
        // The icon id is passed to ArrayAdapter as its layout resource, and getView below does its
        // own inflation.
        super(context, iconRes, items);
        inflater = LayoutInflater.from(context);
        this.iconRes = iconRes;
        this.items = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each item is cast to String, so a non-string item throws ClassCastException here.
        String title = (String) items.get(position);
        if (convertView == null) {
            holder = new ViewHolder(this);
            convertView = inflater.inflate(R.layout.quickreply_action_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.title_icon);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
            convertView.setTag(holder);
            Log.d("Adapter", "convertView is null now");
        } else {
            holder = (ViewHolder) convertView.getTag();
            Log.d("Adapter", "convertView is not null now");
        }
        holder.icon.setImageResource(iconRes);
        holder.title.setText(title);
        return convertView;
    }
}
