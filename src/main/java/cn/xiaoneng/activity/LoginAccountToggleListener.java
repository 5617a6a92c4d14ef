/*
 * Toggles the account dropdown on LoginActivity. Each click first moves focus to the arrow and
 * hides the history dropdown. It then sizes the account list from the entry count and flips its
 * visibility, swapping the arrow icon and hiding the soft keyboard when it opens.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import cn.xiaoneng.util2.XmlUtil;

class LoginAccountToggleListener implements View.OnClickListener {
	final LoginActivity           owner; 
	private final ArrayList       dropdownItems;

	LoginAccountToggleListener(final LoginActivity owner, final ArrayList dropdownItems) {
		this.owner = owner; 
		this.dropdownItems = dropdownItems;
	}

	@Override 
	public void onClick(View v) {
		owner.accountArrow.requestFocus();
		owner.hideDropdown(owner.historyListView);                   //隐藏列表用户输入记录

		ViewGroup.LayoutParams  params_account;                                                //布局
		// Height is 32 dp per entry, capped at three entries: 0 entries give 0 dp, 2 give 64 dp
		// and 5 give 96 dp. dpToPx converts that value to pixels for this device.
		if(dropdownItems != null) {
			if(dropdownItems.size() == 0) {
				params_account  = owner.accountListView.getLayoutParams();
				params_account.height = XmlUtil.dpToPx(owner, 0F);
				owner.accountListView.setLayoutParams(params_account);
			} 
			if( dropdownItems.size()==1) {
				params_account  = owner.accountListView.getLayoutParams();
				params_account.height = XmlUtil.dpToPx(owner, 32F); 
				owner.accountListView.setLayoutParams(params_account);
			}
			if( dropdownItems.size()==2) {
				params_account  = owner.accountListView.getLayoutParams();
				params_account.height = XmlUtil.dpToPx(owner, 64F); 
				owner.accountListView.setLayoutParams(params_account);
			}
			if( dropdownItems.size()>=3) {
				params_account  = owner.accountListView.getLayoutParams();
				params_account.height = XmlUtil.dpToPx(owner, 96F); 
				owner.accountListView.setLayoutParams(params_account);
			}

		}

		if (owner.accountListView != null) {
			if (owner.accountListView.getVisibility() == View.VISIBLE) {
				owner.accountArrow.setImageResource(R.drawable.arrow_up);
				owner.accountListView.setVisibility(View.GONE); 
			} else {
				owner.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				owner.accountListView.setVisibility(View.VISIBLE); 
				// The drop arrow is set only when the list has rows. An empty list opens at 0 dp
				// and keeps whatever arrow it had before.
				if(owner.accountListView.getCount() != 0) {
					owner.accountArrow.setImageResource(R.drawable.arrow_drop);
				}
			}
		}
	}
}
