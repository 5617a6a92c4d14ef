package cn.xiaoneng.adapter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Cached views for a panel row. View fields are filled by the caller. headerLabel and footerLabel
 * are package-private, unlike the other fields.
 */
class PanelHolder{

	public RelativeLayout rowA;
	public RelativeLayout rowB;
	public RelativeLayout rowC;
	public RelativeLayout rowD;
	public RelativeLayout rowE;
	public RelativeLayout rowF;
	public RelativeLayout rowG;
	public RelativeLayout rowH;
	public RelativeLayout rowI;	
	public RelativeLayout rowJ;	
	public RelativeLayout footerRow;
	
	public ImageView avatarView;
	public ImageView statusView;
	public ImageView moreView;
	public ImageView arrowView;
	public ImageView iconView;
	public ImageView badgeView;	
	public ImageView checkView;	
	public ImageView closeView;

	public TextView titleView;
	public TextView subtitleView;
	public TextView timeView;
	
	public TextView  nameView;
	public TextView  countView;
	public EditText  inputField;
	TextView  headerLabel;
	TextView  footerLabel;
	public TextView  hintView;
	public Button    actionButton;
	final ChatMessageAdapter owner;

	PanelHolder(ChatMessageAdapter owner){
		this.owner = owner;
	}
}
