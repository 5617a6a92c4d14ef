/*
 * Fills the login form when a saved account is picked from the dropdown. The picked row's icon is
 * wired to an AccountDeleteClickListener that shares this list and adapter. The stored LoginUser
 * for that account is then loaded, and its name, password choice and server addresses are copied
 * into the form and into GlobalParams. Last, the cursor moves to the end of the account text and
 * the dropdown closes.
 */
package cn.xiaoneng.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.xiaoneng.R;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util.DateUtils;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.view.IconTextAdapter;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final LoginActivity activity;

    private final ArrayList accounts;
    private final IconTextAdapter adapter;

    AccountItemClickListener(LoginActivity activity, ArrayList accounts, IconTextAdapter adapter) {
        this.activity = activity;
        this.accounts = accounts;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String account = (String) accounts.get(position);
        activity.accountInput.setText(account);
        activity.accountArrow.setImageResource(R.drawable.icon_arrow_down);
        ImageView tmpIconView = (ImageView) view.findViewById(R.id.iconView);
        // Binds the delete action of this row's icon to the account name just selected.
        tmpIconView.setOnClickListener(new AccountDeleteClickListener(this, accounts, account, adapter));
        ArrayList users = AccountStore.getAccounts(activity.getApplicationContext(), activity.getResources().getString(R.string.xn_tt_loginusername), account);
        // With no stored user, name and password are blanked, while the remember checkbox and
        // GlobalParams keep their previous values.
        if (users == null || users.size() <= 0) {
            activity.nameInput.setText("");
            activity.passwordInput.setText("");
        } else {
            // Only the first match is used if AccountStore returns several.
            LoginUser loginUser = (LoginUser) users.get(0);
            String name = loginUser.pureUserId;
            activity.nameInput.setText(name);
            // isRemember 0 clears the password and unchecks remember, and 1 restores the saved
            // password. Any other value leaves both fields as they were.
            if ((loginUser).isRemember == 0) {
                activity.passwordInput.setText("");
                activity.rememberCheck.setChecked(false);
            }
            if ((loginUser).isRemember == 1) {
                activity.passwordInput.setText((loginUser).password);
                activity.rememberCheck.setChecked(true);
            }
            // From here on GlobalParams holds this account's server addresses and last login time.
            GlobalParams.t2dServer = (loginUser).t2dServer;
            GlobalParams.tchatServer = (loginUser).tchatServer;
            GlobalParams.crmServer = (loginUser).crmServer;
            GlobalParams.manageServer = (loginUser).managerServer;
            GlobalParams.lastLoginTime = (loginUser).loginTime;
        }
        DateUtils.moveCursorToEnd(activity.accountInput);
        if (activity.accountListView.getVisibility() == View.VISIBLE) {
            activity.accountListView.setVisibility(View.GONE);
        }
    }

}
