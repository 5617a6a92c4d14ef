/*
 * Shows the common-problems screen; its only behaviour is a title-bar click listener that takes
 * this activity.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

public class FunctionActivity extends BaseActivity {
	private RelativeLayout titleBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_common_problem);
		initViews();
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.titlebar);
		titleBar.setOnClickListener(new FunctionCloseListener(this));
	}
}
