/*
 * Handles a tap on a login-history entry. It derives siteId from the account field, fills the name
 * field with the entry and binds the row's delete button to this entry. It then looks up the
 * stored user for siteId and the entry. From that record it fills the password field, the remember
 * box and the GlobalParams server values, then closes the dropdown.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.view.IconTextAdapter;

class LoginHistoryItemClickListener implements AdapterView.OnItemClickListener {
	final LoginActivity           owner;
	private final ArrayList       items;
	private final IconTextAdapter adapter;

	LoginHistoryItemClickListener(final LoginActivity owner, final ArrayList items, final IconTextAdapter adapter) {
		this.owner = owner; 
		this.items = items;
		this.adapter = adapter;
	}

	@SuppressWarnings("rawtypes")
	@Override 
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		/** 读取输入框中的account用户名 */
		String userAccount  = owner.accountInput.getText().toString().trim();
		String siteId = owner.normalizeAccount(userAccount);      //处理account

		/** 1.item其中的一个人的名字  2.获取item中的删除按钮 */
		final String itemtext = (String) items.get(position); 
		ImageView ddli_delete = (ImageView) view.findViewById(R.id.ddli_delete);

		owner.historyArrow.setImageResource(R.drawable.arrow_up);

		owner.nameInput.setText(itemtext.trim());                //设置用户名

		/**********************点击删除按钮，删除记录*******************************/ 
		ddli_delete.setOnClickListener(new LoginHistoryDeleteListener(this, items, itemtext, siteId, adapter));

		/**********************点击item，显示其他************************************/
		String fullUserId       = siteId + "_ISME9754_T2D_" + itemtext;
		Context ctx             = owner.getApplicationContext();
		String storeName        = owner.getResources().getString(R.string.title_behindname); 
		// The key is siteId + "_ISME9754_T2D_" + item text; LoginHistoryDeleteListener builds the same
		// form, so both must change together.
		LoginUser selectedUser  = AccountStore.queryUser(ctx, storeName, siteId, fullUserId);

		// With no record, the password is cleared and the box unticked, and GlobalParams keeps its
		// previous server values.
		if ( selectedUser == null ) {                     //从未登录过
			owner.passwordInput.setText("");
			owner.rememberCheck.setChecked(false);
		} else {
			if ( selectedUser.isRemember == 0 ) {         //登录过，但是没保存密码
				owner.passwordInput.setText("");
				owner.rememberCheck.setChecked(false);
			}
			// An isRemember other than 0 or 1 leaves the password field and box as they were.
			if ( selectedUser.isRemember == 1 ) {         //登录过，并且保存了密码
				owner.passwordInput.setText(selectedUser.password);
				owner.rememberCheck.setChecked(true);
			}

			// A found record copies its servers and last login time into GlobalParams, whatever
			// its isRemember value.
			GlobalParams.t2dServer = selectedUser.t2dServer;
			GlobalParams.tchatServer = selectedUser.tchatServer;
			GlobalParams.crmServer = selectedUser.crmServer;
			GlobalParams.manageServer = selectedUser.managerServer;
			GlobalParams.lastLoginTime = selectedUser.loginTime;
		}

		// The dropdown is hidden after the selection; the arrow was already set to up earlier in
		// this method.
		if(owner.historyListView.getVisibility() == View.VISIBLE) {
			owner.historyListView.setVisibility(View.GONE);
		}
	}
}
