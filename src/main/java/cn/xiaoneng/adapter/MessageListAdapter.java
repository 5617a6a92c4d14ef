/*
 * Shows one row per ChatConfig in the list, binding unread count, status badge, avatar, name,
 * last-message time and preview, and a retry-state icon. Rows are inflated once and recycled
 * through a view cache kept in the tag. Avatars depend on the busy flag and the visible range set
 * through the three setters: while busy a default image is used, otherwise load tasks for the
 * visible range are started on a shared pool. Swipe state is shared across instances through the
 * static open row.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.xiaoneng.util.DateUtils;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.view.SwipeDeleteLayout;

/**
 * 消息列表管理适配器
 *
 */
public class MessageListAdapter extends BaseAdapter{
	Context context = null;  //调用方法的context
	private boolean busy = false;   //图像开始显示的标记位
	private int firstVisible = 0;  //如果0则从第一个开始，
	private int lastVisible = 0;
	private List items = null;  //查询结果的列表
	/**
	 * Static, so it is shared by every adapter instance; closeOpenRow resets it.
	 */
	public static SwipeDeleteLayout openRow = null;
	
	protected Set selectedSet = new HashSet();   //已被选中的项的集合	
	/**
	 * The one 5-thread pool the avatar tasks of every row run on.
	 */
	private static final ExecutorService avatarPool = Executors.newFixedThreadPool(5);
	
	public MessageListAdapter(Context context, List items) {
		super();
		this.context = context;
		this.items = items;
	}
	
	public static void closeOpenRow(){		
		if(openRow != null){
			openRow.reset();			
		}
	}
	
	/**
	 * Sets the bitmap only when the media type or the page index is 1; otherwise the avatar keeps
	 * whatever it showed before.
	 */
	public static void setBitmapIfReady(int mediaType,int pageIndex,Bitmap bitmap,ImageView avatar){
		if(mediaType == 1||pageIndex == 1){
			avatar.setImageBitmap(bitmap);
		}
	}

	//设置缩短字符串的方法
	private void setShortText(TextView tv,String communityKey,String senderName){
		// Shows senderName prefixed by communityKey in parentheses, cutting names over 15
		// characters. Because string concatenation turns null into "null", the "(null)" check
		// catches a null key just as "()" catches an empty one, and both show the name alone. For
		// key "ab" and a 20-character name the text is "(ab)" plus the first 15 characters plus
		// "...". Any exception, such as from a null name, is swallowed and the text is left
		// unchanged.
		try{
			String end=null;
			String sendName = communityKey;
			String originStr = "("+sendName+")";
			if("()".equals(originStr)){//sendName为""
				if(senderName.length()>15){
					end = senderName.substring(0, 15)+"...";
					tv.setText(end);
				}else{
					end=senderName;
					tv.setText(end);
				}
			}else if("(null)".equals(originStr)){
				if(senderName.length()>15){
					end = senderName.substring(0, 15)+"...";
					tv.setText(end);
				}else{
					end=senderName;
					tv.setText(end);
				}
			}else{//sendName存在
				String joinedStr = originStr+senderName;
				if(senderName.length()>15){
					end = originStr+senderName.substring(0, 15)+"...";
					tv.setText(end);
				}else{
					end = joinedStr;
					tv.setText(end);
				}
			}
		}catch(Exception ex){}
	}
	
	//显示最后消息时间的方法
	private void setTimeText(TextView tv, String finalSetTime, String finalSetTitle ) {
		// Only the literal "0" means no time; any other string is parsed as a date and formatted
		// for chat, and a parse failure is printed and leaves the text unchanged.
		if (!"0".equals(finalSetTime)) {//lastmsgtime存在，直接使用
			try{
				tv.setText(DateUtils.getInstance().formatChatTime(DateUtils.getInstance().parseDate(finalSetTime)));
			}catch(ParseException ex){ex.printStackTrace();}			
		} else {//lastmsgtime为0
			// With no time, a non-empty title is shown in its place, and the unknown_time string
			// otherwise.
			if(finalSetTitle!=null&&!"".equals(finalSetTitle)){
				tv.setText(finalSetTitle);
			}else{
				String str = context.getResources().getString(R.string.unknown_time);
				tv.setText(str);
			}
		}			
	}

	public void setFirstVisible(int firstVisible) {
		this.firstVisible = firstVisible;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setLastVisible(int lastVisible) {
		this.lastVisible = lastVisible;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The list must hold ChatConfig objects; any other element fails this cast.
		final ChatConfig cg = (ChatConfig) items.get(position);
		ChatViewHolder holder;
		if(rowView == null){
			rowView = LayoutInflater.from(context).inflate(R.layout.xn_custom_item_lv_chatconfig, null);
			holder = new ChatViewHolder();			
			holder.contentLayout =(RelativeLayout)rowView.findViewById(R.id.rl_main_chatconfig_content);
			holder.rootLayout = (RelativeLayout) rowView.findViewById(R.id.rl_main_chatconfig_root);
			holder.avatar = (ImageView) rowView.findViewById(R.id.iv_xn_custom_item_lv_chatconfig_avatar);
			holder.nameText = (TextView) rowView.findViewById(R.id.tv_xn_custom_item_lv_chatconfig_time);
			holder.lastMessageText = (TextView) rowView.findViewById(R.id.tv_xn_custom_item_lv_chatconfig_title);
			holder.timeText = (TextView) rowView.findViewById(R.id.tv_xn_custom_item_lv_chatconfig_summary);
			holder.countText =(TextView) rowView.findViewById(R.id.tv_xn_custom_item_lv_chatconfig_count);
			holder.actionButton = (Button) rowView.findViewById(R.id.bt_xn_custom_item_lv_chatconfig_delete);
			holder.statusIcon = (ImageView) rowView.findViewById(R.id.iv_xn_custom_item_lv_chatconfig_statusicon);
			holder.unreadCountText = (TextView) rowView.findViewById(R.id.tv_xn_custom_item_lv_chatconfig_name);
			holder.arrowIcon = (ImageView) rowView.findViewById(R.id.iv_xn_custom_item_lv_chatconfig_arrowicon);
			holder.badgeIcon =(ImageView)rowView.findViewById(R.id.iv_xn_custom_item_lv_chatconfig_badgeicon);
			rowView.setTag(holder);
		}else{
			holder = (ChatViewHolder) rowView.getTag();
		}
//====================开始设置数据
		holder.position = position;
		// An unread count of 0 hides the whole content layout.
		if(cg.getUnreadCount()==0){
			holder.contentLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.unreadCountText.setVisibility(View.VISIBLE);
			final int unreadnum = cg.getUnreadCount();
			// Counts are capped for display: 42 shows "42", 150 shows "99+".
			if(unreadnum < 100){
				holder.unreadCountText.setText(unreadnum+"");
			}else if(unreadnum >= 100){
				holder.unreadCountText.setText("99+");
			}			
		}
		// Runs after the unread step, so a page size of 1 overrides it: the content layout is
		// shown again, the unread text is hidden, and the badge and the bbbbbb color background
		// take its place.
		int ccStatus=cg.getPageSize();
		if(ccStatus ==1){
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.unreadCountText.setVisibility(View.GONE);
			holder.badgeIcon.setVisibility(View.VISIBLE);
			holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bbbbbb));
		}else{
			holder.badgeIcon.setVisibility(View.GONE);
			holder.rootLayout.setBackground(context.getResources().getDrawable(R.drawable.xn_selector_item_in_listview));
		}		
		// A new listener is attached on every bind, replacing the one the recycled row had.
		holder.actionButton.setOnClickListener(new DeleteClickListener(this));
		//更改头像图片
		if(this.busy){
			// While busy no load tasks start; the bundled default picture is decoded and applied
			// only through setBitmapIfReady.
			Bitmap bt = BitmapFactory.decodeResource(context.getResources(),R.drawable.xn_ic_chatting_default);
			setBitmapIfReady(cg.getMediaType(),cg.getPageIndex(),bt,holder.avatar);
		}else{
			try{
				// Starts at firstVisible-1 when firstVisible is positive, otherwise at firstVisible,
				// and runs below lastVisible. For example, firstVisible 3 and lastVisible 5 give
				// indices 2, 3 and 4. Each index gets its own task, run on the shared pool.
				int index = (this.firstVisible > 0) ? this.firstVisible-1: this.firstVisible;
				for(; index < this.lastVisible; index ++){
					new AvatarLoadTask(context,index,holder,cg).executeOnExecutor(avatarPool);					
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}	
		// Nickname becomes the parenthesised prefix and the display name the name.
		setShortText(holder.nameText, cg.getNickname(), cg.getDisplayName());
		// A last-message time of 0 becomes "0" and takes the no-time branch, which shows unknown_time.
		setTimeText(holder.timeText,cg.getLastMessageTime()+"",null); 
		
		String lastmessage = cg.getNote();
		// A null or whitespace-only note falls back to the listitem_last_word string.
		if ((lastmessage != null) && (lastmessage.trim().length() > 0)) {
			if(lastmessage.contains("\n")){
				// Line breaks are removed before the 15-character cut so the preview holds no line
				// break.
				lastmessage = lastmessage.replace("\n", "");
			}
			if(lastmessage.length()>15){
				// For example a 20-character note shows its first 15 characters followed by "...".
				holder.lastMessageText.setText(lastmessage.subSequence(0, 15) + "...");
			}else{
				holder.lastMessageText.setText(lastmessage);
			}
		} else {
			String lastWord = context.getResources().getString(R.string.listitem_last_word);
			holder.lastMessageText.setText(lastWord);
		}
		// Max retry picks the arrow icon: -1 and any unlisted value hide it, 0 shows the failed
		// icon and 1 shows the conversation arrow.
		switch(cg.getMaxRetry()){//arrowicon显示	
			case(-1):{
				holder.arrowIcon.setVisibility(View.GONE);
				break;
			}
			case(0):{
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.arrowIcon.setImageResource(R.drawable.xn_ic_chatting_failed);
				break;				
			}
			case(1):{			
				holder.arrowIcon.setVisibility(View.VISIBLE);
				holder.arrowIcon.setImageResource(R.drawable.xn_ic_xn_conversationlist_arrow);
				break;
			}
			default:{				
				holder.arrowIcon.setVisibility(View.GONE);
				break;
			}
		}
		
		
		return rowView;
	}
}
