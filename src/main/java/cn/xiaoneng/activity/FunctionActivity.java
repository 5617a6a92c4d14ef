package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

public class FunctionActivity extends BaseActivity {
	private RelativeLayout functionEntry;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_common_problem);
		initViews();
	}

	private void initViews() {
		// The title bar closes this screen.
		functionEntry = (RelativeLayout) findViewById(R.id.titlebar);
		functionEntry.setOnClickListener(new FunctionCloseListener(this));
	}
}
