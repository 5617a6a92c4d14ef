/*
 * Shows the about screen: the layout's version label gets the application's version name appended,
 * and the title bar, support, feedback and update rows each get a click listener built with this
 * activity. The update check keeps its state in package and public fields that those listeners
 * reach through the activity: updateInfo, loadingDialog, updateCallback and handler.
 */
package cn.xiaoneng.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.uiview.DialogCallback;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity {
	private RelativeLayout titleBar;
	private RelativeLayout supportItem;
	private RelativeLayout feedbackItem;
	private RelativeLayout checkUpdateItem;
	private TextView versionText;
	public Map updateInfo = new HashMap();
	Dialog loadingDialog;

	DialogCallback updateCallback = new AppUpdateListener(this);

	final Handler handler = new AboutUsUpgradeHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_setup);
		initViews();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.titlebar);
		supportItem = (RelativeLayout) findViewById(R.id.user_support);
		feedbackItem = (RelativeLayout) findViewById(R.id.item_user_feedback);
		checkUpdateItem = (RelativeLayout) findViewById(R.id.item_recommend);
		versionText = (TextView) findViewById(R.id.item_version);

		// The label's text from the layout stays as a prefix, and the version name is appended
		// after it.
		String currentVersion = versionText.getText() + XNApplication.versionName;
		versionText.setText(currentVersion);

		titleBar.setOnClickListener(new AboutUsBackListener(this));
		supportItem.setOnClickListener(new FunctionClickListener(this));
		feedbackItem.setOnClickListener(new AboutUsFeedbackListener(this));
		checkUpdateItem.setOnClickListener(new AboutUsDialogListener(this));
	}
}
