/*
 * Deletes one login-history entry. It removes the entry text from the dropdown list, deletes the
 * matching stored user record and refreshes the adapter. It then clears the name field if it shows
 * that entry, and closes the dropdown once the list is empty.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.view.IconTextAdapter;

class LoginHistoryDeleteListener implements View.OnClickListener {
	final LoginHistoryItemClickListener owner;
	private final ArrayList             items;
	private final String                itemText;
	private final String                siteId;
	private final IconTextAdapter       adapter;

	LoginHistoryDeleteListener(final LoginHistoryItemClickListener owner,
		final ArrayList items, final String itemText, final String siteId,
		final IconTextAdapter adapter) {
		this.owner = owner;
		this.items = items;
		this.itemText = itemText;

		this.siteId = siteId;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		items.remove(itemText);

		Context ctx = owner.owner.getApplicationContext();
		AccountStore.deleteUser(ctx, GlobalParams.storeName, siteId, siteId + "_ISME9754_T2D_" + itemText);

		adapter.notifyDataSetChanged();

		// The entry text is compared trimmed because the item click puts the trimmed text into
		// nameInput.
		if (owner.owner.nameInput.getText().toString().equals(itemText.trim()))
			owner.owner.nameInput.setText("");

		if (owner.owner.historyListView.getVisibility() == View.VISIBLE && items.size() <= 0) {
			owner.owner.historyArrow.setImageResource(R.drawable.arrow_up);
			owner.owner.historyListView.setVisibility(View.GONE);
		}
	}
}
