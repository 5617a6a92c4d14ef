/*
 * Lists leave messages. Each row shows the start of the message content, the sender name cut to
 * eight characters, and the timestamp padded and formatted to the minute by DateUtils. Rows are
 * recycled through a LeaveMessageHolder kept in the view tag.
 */
package cn.xiaoneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.consult.LeaveMessage;
import cn.xiaoneng.util.DateUtils;
import cn.xiaoneng.util2.Logger;

import java.util.List;

public class LeaveMessageAdapter extends BaseAdapter {

    private List messages;
    private Context context;

    public LeaveMessageAdapter(Context context, List messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.messages != null ? this.messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With a null list this returns the Integer 0 rather than a message.
        return this.messages != null ? this.messages.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaveMessageHolder holder = null;
        // getView expects a non-null list, since it reads the list's size and element here.
        Logger.log("留言信息", "_leavemsglist.size()=" + messages.size());
        LeaveMessage message = (LeaveMessage) this.messages.get(position);
        if (convertView == null) {
            holder = new LeaveMessageHolder(this);
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_leavemessage, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.lmsg_layout);
            holder.avatar = (ImageView) convertView.findViewById(R.id.lmsg_avatar);
            holder.contentText = (TextView) convertView.findViewById(R.id.lmsg_content);
            // The name is shown in the lmsg_time view and the formatted time in the lmsg_status
            // view.
            holder.nameText = (TextView) convertView.findViewById(R.id.lmsg_time);
            holder.timeText = (TextView) convertView.findViewById(R.id.lmsg_status);
            convertView.setTag(holder);
        } else {
            holder = (LeaveMessageHolder) convertView.getTag();
        }
        String content = message.getContent();
        // Content of 20 or more characters is cut to its first 19 with no ellipsis. A 25-character
        // message shows characters 0 to 18, while a 19-character one shows whole.
        if(content.length()<20){
            holder.contentText.setText(content);
        }else {
            holder.contentText.setText(content.substring(0,19));
        }

        String name = message.getName();
        // Names over 8 characters show their first 8 plus "...", so a
        // 10-character name shows 8 characters and "...".
        if (name.length() > 8) {
            name = name.substring(0, 8);
            holder.nameText.setText(name + "...");
        } else
            holder.nameText.setText(name);
        // The raw timestamp goes through DateUtils.padTimestamp before formatDateMinute formats it
        // to the minute.
        holder.timeText.setText(DateUtils.getInstance().formatDateMinute(DateUtils.getInstance().padTimestamp(message.getTimestamp())));
        return convertView;
    }

}
