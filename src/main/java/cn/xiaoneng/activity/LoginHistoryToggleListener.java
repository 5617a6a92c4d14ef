/*
 * Toggles the history dropdown on LoginActivity. Each click hides the account dropdown, then
 * reloads the items list with the stored users for the siteId taken from the account field. It
 * sizes the list from the count and refreshes the adapter. Finally it opens or closes the list,
 * swapping the arrow icon and hiding the keyboard when it opens.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util2.XmlUtil;
import cn.xiaoneng.view.IconTextAdapter;

class LoginHistoryToggleListener implements View.OnClickListener {
	final LoginActivity           owner;
	private final ArrayList       items;
	private final IconTextAdapter adapter;

	LoginHistoryToggleListener(final LoginActivity owner, final ArrayList items, final IconTextAdapter adapter) {
		this.owner = owner; 
		this.items = items;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		owner.historyArrow.requestFocus();
		owner.hideDropdown(owner.accountListView);                         //隐藏列表

		LoginUser user;

		String userAccount  = owner.accountInput.getText().toString().trim();
		String siteId       = owner.normalizeAccount(userAccount);

		// The store name comes from the title_behindname string, the same one
		// LoginHistoryItemClickListener queries with.
		ArrayList<LoginUser> users = AccountStore.queryUsers(owner.getApplicationContext(),
			owner.getResources().getString(R.string.title_behindname), siteId);

		// items is cleared even when the query returns null, so an empty result opens an empty
		// list at 0 dp.
		items.clear();

		if (users != null) {
			for ( Iterator<LoginUser> itr = users.iterator(); itr.hasNext(); ) {
				user = itr.next();

				// Each entry is the record's pureUserId value; the item click builds the stored
				// record key from this text.
				items.add(user.pureUserId);
			}
		}

		ViewGroup.LayoutParams  params_history;   //布局
		// Sizing is 32 dp per row with a three-row cap: 1 entry gives 32 dp and 4 entries give 96
		// dp.
		if(items != null) {
			if(items.size() == 0) {
				params_history  = owner.historyListView.getLayoutParams();
				params_history.height = XmlUtil.dpToPx(owner, 0F);
				owner.historyListView.setLayoutParams(params_history);
			} 
			if(items.size() == 1) {
				params_history  = owner.historyListView.getLayoutParams();
				params_history.height = XmlUtil.dpToPx(owner, 32F); 
				owner.historyListView.setLayoutParams(params_history);
			}
			if(items.size() == 2) {
				params_history  = owner.historyListView.getLayoutParams();
				params_history.height = XmlUtil.dpToPx(owner, 64F); 
				owner.historyListView.setLayoutParams(params_history);
			}
			if(items.size() >= 3) {
				params_history  = owner.historyListView.getLayoutParams();
				params_history.height = XmlUtil.dpToPx(owner, 96F); 
				owner.historyListView.setLayoutParams(params_history);
			}
		}

		adapter.notifyDataSetChanged();              //通知更新

		// The reload above runs before this visibility check, so it happens on every click,
		// including one that closes the list.
		if (owner.historyListView != null) {
			if (owner.historyListView.getVisibility() == View.VISIBLE) {
				owner.historyArrow.setImageResource(R.drawable.arrow_up);
				owner.historyListView.setVisibility(View.GONE);
			} else {
				owner.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				owner.historyListView.setVisibility(View.VISIBLE);
				// As with the account list, the drop arrow appears only when rows exist.
				if(owner.historyListView.getCount() != 0) {
					owner.historyArrow.setImageResource(R.drawable.arrow_drop);
				}
			}
		}
	}
}
