/*
 * Login screen that collects an account, a display name and a password, and offers dropdowns of
 * stored accounts and of login history. A login click validates the three inputs, loads the T2D
 * configuration and builds a LoginUser into GlobalParams.loginUser. It then shows a loading
 * dialog, posts a one-minute timeout and asks for version information, with updateHandler as the
 * reply target. Other classes reach the screen through the static instance and handler, and
 * startLogin sends the actual request through T2DConnectionManager. Each onResume rebuilds the
 * dropdowns and, once GlobalParams.isLoggedIn is set, moves on to TabHostActivity.
 */
package cn.xiaoneng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.database.AccountStore;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.handler.T2DMessageHandler;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Md5Util;
import cn.xiaoneng.util2.PrefsStore;
import cn.xiaoneng.view.IconTextAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate, so it refers to the most recently created login screen.
	 */
	public static LoginActivity instance = null;
	/**
	 * Static, so one handler is shared by all instances and is created when the class loads.
	 */
	public static Handler handler = new LoginHandler();//Handler的实现类
	
	private RelativeLayout firstTabLayout, secondTabLayout, thirdTabLayout, fourthTabLayout;
	private RelativeLayout accountRow, historyRow;
	ImageView accountArrow, historyArrow;
	ListView accountListView, historyListView;
	private ArrayList accountList;

	private ImageView firstIcon = null; 
	private View firstIconView = null;
	Boolean rememberFlag = true;
	private ImageView secondIcon = null;
	private ImageView firstIconBg = null;
	private View secondIconView = null;
	private ImageView thirdIcon = null;
	private View thirdIconView = null;

	EditText accountInput = null;
	EditText nameInput = null;
	EditText passwordInput = null;

	private Button loginButton = null;
	InputMethodManager inputMethodManager = null;
	CheckBox rememberCheck = null;
	private InputMethodManager imm;
	private TextView versionView = null;

	public Map updateInfo = new HashMap();
	/**
	 * Package-private so the watcher classes, which are given this activity, can read and write
	 * the previous input lengths.
	 */
	int accountLengthBefore = 0;
	TextWatcher accountWatcher = new LoginInputWatcher(this);
	int nameLengthBefore = 0;
	TextWatcher nameWatcher = new NameInputWatcher(this);
	TextWatcher passwordWatcher = new PasswordInputWatcher(this);
	
	/**
	 * 给账号输入框，昵称输入框，密码输入框设置焦点监听事件，当焦点获取时候，设置输入框背景等
	 */
	private void bindFocusListener(EditText editText, View[] icons,
			int[] backgrounds) {
		// Binds the focus listener only when the field and both arrays are present and non-empty;
		// otherwise the field gets no listener.
		if (backgrounds == null || backgrounds.length == 0 || editText == null
				|| icons == null || icons.length == 0) {
			return;
		}
		editText.setOnFocusChangeListener(new LoginFocusChangeListener(this));
	}

	/**
	 * Hide the given dropdown list and reset both arrows.
	 */
	void hideDropdown(ListView listView) {
		// Acts only on a visible list and then resets both arrows, whichever list was closed; a
		// null list is ignored.
		if (listView != null && listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
			accountArrow.setImageResource(2130837682);
			historyArrow.setImageResource(2130837682);
		}
	}

	/**
	 * 验证账号是否正确
	 */
	private boolean isValidAccount(String account) {
		// Blank or null input is rejected before the pattern is tried. matches() must cover the
		// whole string: up to 12 letters, an optional underscore, then 1 to 20 digits. For
		// example, "12345", "kf_123" and "ab12" pass, while "abc" and "a1b2" fail.
		boolean isValid = account != null && account.trim().length() > 0;
		if (isValid) {
			//这儿的 $是正则表达式里面代表以什么结尾的
			Pattern pattern = Pattern.compile("[a-zA-Z]{0,12}(_)?[0-9]{1,20}$");
			Matcher matcher = pattern.matcher(account);
			isValid = matcher.matches();
		}
		return isValid;
	}

	/**
	 * 规范化账号
	 */
	String normalizeAccount(String account) {
		// Returns null for null or blank input. The cases are tried in order: text with any
		// underscore is just lowercased ("KF_12" to "kf_12"); digits only get "kf_" prefixed
		// ("12345" to "kf_12345"); leading letters then digits get an underscore between them
		// ("Ab12" to "ab_12"); anything else is just lowercased.
		String normalizedAccount = null;
		if (account != null && account.trim().length() > 0) {   //1.是否存在
			if (account.contains("_")) {   //2.是否包含_下划线
				normalizedAccount = account.toLowerCase();  //都转为为小写
			} else if (Pattern.compile("[0-9]{1,20}$").matcher(account)
					.matches()) {  //3.如果是纯数字
				normalizedAccount = "kf_" + account;    
			} else if (Pattern.compile("^[a-zA-Z]{1,12}\\d+$").matcher(account).matches()) {  //4.如果是字母加数字
				StringBuffer letters = new StringBuffer();
				// The pattern above guarantees letters only at the front, so the collected letters
				// form the prefix and subSequence from its length yields the digits: "Ab12" gives
				// prefix "Ab" and rest "12".
				for (int i = 0; i < account.length(); i++) {
					char c = account.charAt(i);
					if ((c >= 'a' && c <= 'z')
							|| (c >= 'A' && c <= 'Z')) {
						letters.append(c);
					}
				}
				String prefix = letters.toString();
				normalizedAccount = (prefix + "_"
						+ account.subSequence(prefix.length(), account.length())).toLowerCase();  //拼为xn_123
			} else {  //5.其他特殊字符
				normalizedAccount = account.toLowerCase();
			}
		}
		return normalizedAccount;
	}

	
	/**
	 * 初始化登录界面
	 */
	private void initViews() {
		accountRow = (RelativeLayout) findViewById(R.id.account_row_layout);
		historyRow = (RelativeLayout) findViewById(R.id.history_row_layout);
		firstTabLayout = (RelativeLayout) findViewById(R.id.first_tab_table_layout);
		secondTabLayout = (RelativeLayout) findViewById(R.id.second_tab_table_layout);
		thirdTabLayout = (RelativeLayout) findViewById(R.id.third_tab_table_layout);
		fourthTabLayout = (RelativeLayout) findViewById(R.id.fourth_tab_table_layout);
		accountListView = (ListView) findViewById(R.id.account_list_view);
		historyListView = (ListView) findViewById(R.id.history_list_view);

		firstIconBg = (ImageView) findViewById(R.id.first_icon_bg_icon_view);
		firstIconView = findViewById(R.id.first_icon_bg_view);
		secondIcon = (ImageView) findViewById(R.id.second_icon);
		secondIconView = findViewById(R.id.second_icon_line_view);
		thirdIcon = (ImageView) findViewById(R.id.third_icon);
		thirdIconView = findViewById(R.id.third_icon_line_view);
		accountArrow = (ImageView) findViewById(R.id.account_icon_arrow_view);
		accountInput = (EditText) findViewById(R.id.account_number_input_view);
		nameInput = (EditText) findViewById(R.id.name_input_view);
		passwordInput = (EditText) findViewById(R.id.password_input_view);
		loginButton = (Button) findViewById(R.id.login_bt);
		rememberCheck = (CheckBox) findViewById(R.id.is_acount_remember_ck);
		historyArrow = (ImageView) findViewById(R.id.history_icon_arrow_view);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		versionView = (TextView)findViewById(R.id.login_version_info);
		if(versionView != null){
			String title = getResources().getString(2131230845);
			versionView.setText(title + " v" + XNApplication.versionLabel);
		}
		
		// 禁止输入框获得焦点显示soft输入框，需要用户手动点击才能激活
		accountInput.requestFocus();
		XNApplication.setSoftInputOnFocus(this, accountInput, false);
		
		nameInput.setOnClickListener(new NameInputClickListener(this));
		accountInput.setOnClickListener(new AccountInputClickListener(this));
		if(accountInput.isClickable()){
			hideDropdown(accountListView);  //1.隐藏账号列表
			hideDropdown(historyListView);	//2.隐藏名称下拉列表
			XNApplication.setSoftInputOnFocus(this, accountInput, true);    //3.激活键盘，自动弹出键盘
		}	    
        View[] accountIcons = { firstIconBg, firstIconView,  };
        View[] nameIcons = { secondIcon, secondIconView, };
        View[] passwordIcons = { thirdIcon, thirdIconView, };
        bindFocusListener(accountInput, accountIcons,
        		new int[] { 2130837763, 2130837759, 2130837762, 2130837758, });
        bindFocusListener(nameInput, nameIcons,
        		new int[] { 2130837766, 2130837759, 2130837765, 2130837758, });
        bindFocusListener(passwordInput, passwordIcons,
        		new int[] { 2130837761, 2130837759, 2130837760, 2130837758, });
        hideSoftKeyboard();
	}

	private void initAccountLists() {
		// Stored accounts are loaded under a key taken from a string resource. If the result is
		// null, the account list gets no adapter or item listener, but the arrow listener is still
		// bound with the null list.
		ArrayList accounts = AccountStore.loadAccounts(getApplicationContext(), getResources().getString(2131230896));
		if(accountList == null){
			accountList = new ArrayList();
		}
		
		
		if(accounts != null){
			final IconTextAdapter iconTextAdapter = new IconTextAdapter(this, 2130837784, accounts);
			accountListView.setAdapter(iconTextAdapter);
			accountListView.setOnItemClickListener(new AccountItemClickListener(this, accounts, iconTextAdapter));
		}
		accountArrow.setOnClickListener(new LoginAccountToggleListener(this, accounts));//点击向下箭头
		
		//登陆历史列表
		ArrayList historyAccounts = new ArrayList();
		final IconTextAdapter iconTextAdapter = new IconTextAdapter(getApplicationContext(), 2130837784, historyAccounts);
		historyListView.setAdapter(iconTextAdapter);
		historyArrow.setOnClickListener(new LoginHistoryToggleListener(this, historyAccounts, iconTextAdapter));//点击向下箭头
		historyListView.setOnItemClickListener(new LoginHistoryItemClickListener(this, historyAccounts, iconTextAdapter));
	}

	/**
	 * 检验输入
	 */
	private boolean validateInput() {
		boolean isValidate = false;
		// Checks run in order and stop at the first failure with its own toast: account empty,
		// account pattern, name empty, password empty. Account and name are trimmed but the
		// password is not, so a password made only of spaces passes.
		if (accountInput == null || "".equals(accountInput.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(),
				getResources().getString(2131230818),Toast.LENGTH_SHORT)
			.show();
		} else if(!isValidAccount(accountInput.getText().toString().trim())){
			Toast.makeText(getApplicationContext(),
					getResources().getString(2131230817),Toast.LENGTH_SHORT)
			.show();
		} else if (nameInput == null || "".equals(nameInput.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(),
				getResources().getString(2131230819),Toast.LENGTH_SHORT)
			.show();
		} else if (passwordInput == null || "".equals(passwordInput.getText().toString())) {
			Toast.makeText(getApplicationContext(),
				getResources().getString(2131230820),Toast.LENGTH_SHORT)
			.show();
		} else {
			isValidate = true;
		}
		return isValidate;
	}
	
	/*
	 * 此方法用于将输入的账号 名字 密码保存至GlobalParams.loginUser<LoginUser>中，<LoginUser>作用在于登录会话相关信息
	 * prefs中没有machineid和version时写入
	 */
	private void saveLoginInfo() {
		LoginUser loginUser = new LoginUser();
		// The account is lowercased and trimmed before normalizing: " Ab12" becomes "ab12", giving
		// siteId "ab_12" and siteKey "ab_12_ISME9754_T2D_" followed by the name.
		String account = accountInput.getText().toString().toLowerCase().trim();
		String name = nameInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		String siteId = normalizeAccount(account);//规范账号格式
		loginUser.t2dServer = GlobalParams.t2dServer;
		loginUser.tchatServer = GlobalParams.tchatServer;
		loginUser.crmServer = GlobalParams.crmServer;
		loginUser.managerServer = GlobalParams.manageServer;
		loginUser.fileServer = GlobalParams.fileServer;
		loginUser.siteId = siteId;
		loginUser.pureUserId = name;
		loginUser.password = password;
		loginUser.siteKey = siteId + "_ISME9754_" + "T2D_" + name;
		
		// 验证信息参数
		loginUser.encryptionType = GlobalParams.encryptionType;
		loginUser.loginTime = String.valueOf(System.currentTimeMillis());
		// isRemember mirrors the remember checkbox: 1 when checked, 0 when not.
		if (rememberCheck.isChecked()) {
			loginUser.isRemember = 1;
		} else {
			loginUser.isRemember = 0;
		}
		PrefsStore prefs = new PrefsStore(getApplicationContext(), GlobalParams.storeName);
		String machineId = prefs.getString("machineid");
		String version = prefs.getString("version");
		// machineid and version are written to prefs only when absent; after that the stored
		// values win, even if XNApplication.versionLabel changes.
		if (machineId != null) {
			loginUser.machineId = machineId;
		} else {
			loginUser.machineId = XNApplication.getMachineId();
			prefs.putString("machineid", XNApplication.getMachineId());
		}
		if (version != null) {
			loginUser.version = version;
		} else {
			loginUser.version = XNApplication.versionLabel;
			prefs.putString("version", XNApplication.versionLabel);
		}
		// 保存用户其他参数信息
		if (GlobalParams.encryptionType == 0) {
			// For encryptionType 0 this is the MD5 of siteKey + password + machineId, so machineId
			// must already be settled above. For any other type encryptedPassword stays unset.
			loginUser.encryptedPassword = Md5Util.md5(loginUser.siteKey + password + loginUser.machineId);
		} else if (GlobalParams.encryptionType == 1) {
		}

		// 将用户信息保存到application中
		GlobalParams.loginUser = loginUser;
	}

	/**
	 * Obtains the T2DMessageHandler singleton before T2DConnectionManager sends the login request.
	 */
	final void startLogin() {
		T2DMessageHandler.getInstance();
		T2DConnectionManager.getInstance().requestLogin();
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token to pass, and nothing is hidden.
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt:{
			if (validateInput()) {
				validateInput();
			    // Runs before saveLoginInfo, which copies the GlobalParams server addresses and
			    // encryptionType into the LoginUser.
			    AppUtil.loadT2DConfig(getApplicationContext());
				saveLoginInfo();
				AppUtil.showLoadingDialog(LoginActivity.this, getApplicationContext().getResources().getString(2131230874));
				// 一分钟后执行登录超时处理
				new Handler().postDelayed(new LoginTimeoutTask(LoginActivity.this), 60000);
				// Reads siteId and siteKey from GlobalParams.loginUser, so this call must follow
				// saveLoginInfo; updateHandler receives the result.
				AppUtil.getVersionInfo(LoginActivity.this, updateHandler, GlobalParams.loginUser.siteId, GlobalParams.loginUser.siteKey);
			}
			break;
		}
			
		// Tapping either tab layout moves focus off the inputs, then hides the keyboard and both
		// dropdowns.
		case R.id.first_tab_table_layout:
			firstTabLayout.requestFocus();
			hideSoftKeyboard();
			hideDropdown(accountListView);
			hideDropdown(historyListView);
			break;
		case R.id.second_tab_table_layout:
			secondTabLayout.requestFocus();
			hideSoftKeyboard();
			hideDropdown(accountListView);
			hideDropdown(historyListView);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before the layout is built, so static callers can find the screen from the
		// start.
		instance = this;
		setContentView(2130903069);
		initViews();
		loginButton.setOnClickListener(this);
		firstTabLayout.setOnClickListener(this);
		secondTabLayout.setOnClickListener(this);
		// Watchers are attached only after initViews has found the input fields.
		accountInput.addTextChangedListener(accountWatcher);
		nameInput.addTextChangedListener(nameWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558401, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so changes to the stored accounts show when the user returns to
		// this screen.
		initAccountLists();
		// With remember unchecked, the password is cleared each time the screen comes back.
		if (!rememberCheck.isChecked()) {
			 passwordInput.setText("");
		}
		// When GlobalParams.isLoggedIn is set, a resume closes the loading dialog and opens
		// TabHostActivity.
		if (GlobalParams.isLoggedIn){
			AppUtil.dismissLoadingDialog();
			Intent it = new Intent(getApplicationContext(), TabHostActivity.class);
			startActivity(it);
		}
	}
	
    /**
     * Field initializers run before onCreate, so updateHandler exists before any login click
     * passes it to getVersionInfo.
     */
    DialogCallback dialogListener = new UpdateDownloadCallback(this);
    Handler updateHandler = new AppUpdateHandler(this);
}
