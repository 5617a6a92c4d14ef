/*
 * Fills the chat function panel from a list of ChatFunction entries: each cell shows the entry's
 * icon and title, and a tap on the icon goes to FunctionClickListener. When the controller's
 * config has evaluation set, an entry whose title contains 评价 gets the summary icon. Its title is
 * replaced by the xn_sdk_havevaluation string.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.R;
import cn.xiaoneng.api.ChatFunction;
import cn.xiaoneng.core.ChatControllerImpl;

import java.util.List;

public class MessageFunctionAdapter extends BaseAdapter {
    Context context = null;
    List items;
    int index = 0;
    LayoutInflater inflater = null;


    public MessageFunctionAdapter(Context ctx, List datas) {
        this.context = ctx;
        this.items = datas;
        // The inflater comes from the context's system service, so the context must be non-null.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageFunctionHolder holder = null;
        ChatFunction item = (ChatFunction) this.items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xn_message_function_layout, null);
            holder = new MessageFunctionHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.messageFunctionBtn);
            holder.nameText = (TextView) convertView.findViewById(R.id.messageFunctionName);
            holder.blankLayout = (LinearLayout) convertView.findViewById(R.id.ll_blank);
            convertView.setTag(holder);
        } else {
            holder = (MessageFunctionHolder) convertView.getTag();
        }
        // With more than four items, the spacer is hidden for the first four positions and shown
        // for the rest, so a recycled row gets it back.
        if (items.size()>4){
            if (position<4){
                holder.blankLayout.setVisibility(View.GONE);
            } else {
                holder.blankLayout.setVisibility(View.VISIBLE);
            }
        }
        holder.icon.setImageResource(item.iconRes);
        holder.nameText.setText(item.title);

        if (item.title.contains("评价") && ChatControllerImpl.getInstance().getConfig().evaluation) {
            holder.icon.setImageResource(R.drawable.summary);
            // The new title is written back into the ChatFunction itself. The change therefore
            // lasts beyond this row and is seen by FunctionClickListener and by later binds.
            item.title = context.getResources().getString(R.string.xn_sdk_havevaluation);
            holder.nameText.setText(item.title);
        }
        // A new listener is set on every bind so a recycled cell acts on its current item.
        holder.icon.setOnClickListener(new FunctionClickListener(this, item));
        return convertView;
    }
}
