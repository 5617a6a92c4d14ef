/*
 * Lets the logged-in agent change their password. onCreate creates the handler before initViews,
 * so the handler is set by the time the save listener can run. initViews binds the three inputs
 * and their rows, then attaches the back, save and focus listeners, each built with this activity.
 * submitPasswordChange calls the server on a new thread. Its outcome reaches the UI only as empty
 * messages sent to that handler.
 */
package cn.xiaoneng.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.HttpUtil;
import cn.xiaoneng.util2.UrlParamBuilder;

import org.json.JSONObject;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ChangePWActivity extends BaseActivity {
	private RelativeLayout titleBar;
	private TextView saveButton;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	RelativeLayout oldPasswordRow;
	RelativeLayout newPasswordRow;
	RelativeLayout confirmPasswordRow;
	int step = 1;
	List fieldList = null;

	Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_passwordpage);
		handler = new ChangePWHandler(this);
		initViews();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.sdk_passwordtitle_bar);
		saveButton = (TextView) findViewById(R.id.sdk_chat_op);
		oldPasswordInput = (EditText) findViewById(R.id.sdk_user_oldpd);
		newPasswordInput = (EditText) findViewById(R.id.sdk_user_newpd);
		confirmPasswordInput = (EditText) findViewById(R.id.sdk_user_renewpd);
		oldPasswordRow = (RelativeLayout) findViewById(R.id.rl_oldup);
		newPasswordRow = (RelativeLayout) findViewById(R.id.rl_newup);
		confirmPasswordRow = (RelativeLayout) findViewById(R.id.rl_renewup);

		// The old-password field starts focused, and its row starts with the highlighted
		// background.
		oldPasswordInput.requestFocus();
		oldPasswordRow.setBackgroundResource(R.drawable.keuangnang_userpbg);

		setListeners();
	}

	private void setListeners() {
		titleBar.setOnClickListener(new ChangePWBackListener(this));
		saveButton.setOnClickListener(new ChangePWSaveListener(this));
		oldPasswordInput.setOnFocusChangeListener(new ChangePWOldPasswordFocusListener(this));
		newPasswordInput.setOnFocusChangeListener(new ChangePWNewPasswordFocusListener(this));
		confirmPasswordInput.setOnFocusChangeListener(new ChangePWConfirmPasswordFocusListener(this));
	}

	protected void unregisterActivity() {
	}

	/**
	 * Sends the change to the manage server. A reply with result 1 toasts success and closes the
	 * screen; anything else toasts failure.
	 */
	void submitPasswordChange() {
		// The URL is built here on the calling thread, so both inputs are read before the worker
		// starts. The two passwords go through UrlParamBuilder, while the site id, key and token
		// are appended as they are.
		final String url = GlobalParams.manageServer + "api.php?m=API&a=changePassword&siteid=" + GlobalParams.loginUser.siteId
				+ "&userid=" + GlobalParams.loginUser.siteKey + "&token=" + GlobalParams.loginUser.userToken
				+ "&" + UrlParamBuilder.build("oldpwd", oldPasswordInput.getText().toString())
				+ "&" + UrlParamBuilder.build("newpwd", newPasswordInput.getText().toString());
		new Thread() {
			public void run() {
				try {
					// A network failure, a body that is not JSON or a missing result key all throw
					// into the catch. Each of these ends at message 40, the same as a result other
					// than 1.
					if (new JSONObject(HttpUtil.performGetRequestToString(url)).getInt("result") == 1) {
						handler.sendEmptyMessage(10);
						handler.sendEmptyMessage(30);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(40);
			}
		}.start();
	}
}
