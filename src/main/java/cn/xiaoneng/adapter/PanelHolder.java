/*
 * Holds the views of a rating panel row for the owning ChatAdapter: five satisfaction choices from
 * very unsatisfied to very satisfied and three solve states (solving, unsolved, solved), each with
 * a layout, icon and label, plus a remark input and a submit button.
 */
package cn.xiaoneng.adapter;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Cached views for a panel row. View fields are filled by the caller. solvingText and unsolvedText
 * are package-private, unlike the other fields.
 */
class PanelHolder{

	public RelativeLayout valuationLayout;
	public RelativeLayout veryUnsatisfiedLayout;
	public RelativeLayout unsatisfiedLayout;
	public RelativeLayout normalLayout;
	public RelativeLayout satisfiedLayout;
	public RelativeLayout verySatisfiedLayout;
	public RelativeLayout topLayout;
	public RelativeLayout solveStatusLayout;
	public RelativeLayout solvingLayout;	
	public RelativeLayout unsolvedLayout;	
	public RelativeLayout solvedLayout;
	
	public ImageView veryUnsatisfiedIcon;
	public ImageView unsatisfiedIcon;
	public ImageView normalIcon;
	public ImageView satisfiedIcon;
	public ImageView verySatisfiedIcon;
	public ImageView solvingIcon;	
	public ImageView unsolvedIcon;	
	public ImageView solvedIcon;

	public TextView veryUnsatisfiedText;
	public TextView unsatisfiedText;
	public TextView normalText;
	
	public TextView  satisfiedText;
	public TextView  verySatisfiedText;
	public EditText  remarkInput;
	TextView  solvingText;
	TextView  unsolvedText;
	public TextView  solvedText;
	public Button    submitButton;
	/**
	 * The four lists are raw Lists with no element type given here; like the view fields they stay
	 * null until assigned outside this class.
	 */
	List satisfactionIcons;
	List satisfactionLabels;
	List solveIcons;
	List solveLabels;
	final ChatAdapter owner;

	PanelHolder(ChatAdapter owner){
		this.owner = owner;
	}
}
