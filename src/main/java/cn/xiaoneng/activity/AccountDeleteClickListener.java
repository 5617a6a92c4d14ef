/*
 * Deletes one saved login account when its row icon is tapped. It drops the name from the shared
 * list, removes it from AccountStore and refreshes the adapter, then tidies the LoginActivity
 * views it reaches through the owning AccountItemClickListener.
 */
package cn.xiaoneng.activity;

import android.view.View;

import java.util.ArrayList;

import cn.xiaoneng.R;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.view.IconTextAdapter;

class AccountDeleteClickListener implements View.OnClickListener {
    final AccountItemClickListener listener;
    private final ArrayList accounts;
    private final String account;
    private final IconTextAdapter adapter;

    AccountDeleteClickListener(AccountItemClickListener listener,
                               ArrayList accounts,
                               String account,
                               IconTextAdapter adapter) {
        this.listener = listener;
        this.accounts = accounts;
        this.account = account;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The list is the one the adapter shows, so the removal appears once notifyDataSetChanged
        // runs below.
        accounts.remove(account);
        AccountStore.removeAccount(listener.activity.getApplicationContext(), GlobalParams.storeName, account, null);
        adapter.notifyDataSetChanged();
        // The account field is cleared only when it still shows the deleted name, so a different
        // typed account is kept.
        if (listener.activity.accountInput.getText().toString().equals(account)) {
            listener.activity.accountInput.setText("");
        }
        // Once the last account is gone, an open dropdown is collapsed and its arrow is reset to
        // point down.
        if (listener.activity.accountListView.getVisibility() == View.VISIBLE && accounts.size() <= 0) {
            listener.activity.accountArrow.setImageResource(R.drawable.icon_arrow_down);
            listener.activity.accountListView.setVisibility(View.GONE);
        }
    }
}
