/*
 * Shows the details of one leave message read from the Intent extra "leavemsginfo", without
 * editing it; a click on the title bar goes to LeaveMsgOverBackListener.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.consult.LeaveMessage;
import cn.xiaoneng.util.DateUtils;

public class LeaveMsgOverActivity extends BaseActivity {
	private LeaveMessage leaveMsgInfo;
	private RelativeLayout titleLayout;
	private TextView nameView, phoneView, emailView, contentView, timeView,
			statusView;

	// 从Intent中读取留言信息
	private void readLeaveMsgInfo() {
		// Null when the extra is missing; fillDetails then leaves every view as inflated.
		leaveMsgInfo = (LeaveMessage) getIntent().getSerializableExtra(
				"leavemsginfo");
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.common_title_bar);
		nameView = (TextView) findViewById(R.id.welcome_text_left_secondary);
		phoneView = (TextView) findViewById(R.id.welcome_text_phone_secondary);
		emailView = (TextView) findViewById(R.id.welcome_text_right_secondary);
		contentView = (TextView) findViewById(R.id.leavemsg_text_content);
		timeView = (TextView) findViewById(R.id.leavemsg_time_view);
		statusView = (TextView) findViewById(R.id.title_status);
		initListeners();
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		titleLayout.setOnClickListener(new LeaveMsgOverBackListener(this));
	}

	/**
	 * 填充留言详情,时间用DateUtils格式化
	 */
	private void fillDetails() {
		if (leaveMsgInfo != null) {
			nameView.setText(leaveMsgInfo.getName());
			phoneView.setText(leaveMsgInfo.getPhone());
			statusView.setText(leaveMsgInfo.getStatus());
			// The email view shows the message timestamp: padTimestamp runs first and its result
			// is formatted to minute precision.
			emailView.setText(DateUtils.getInstance().formatDateMinute(
					DateUtils.getInstance().padTimestamp(leaveMsgInfo.getTimestamp())));
			contentView.setText(leaveMsgInfo.getContent());
			timeView.setText(leaveMsgInfo.getHandleTime());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up the views, and both must precede
		// fillDetails.
		setContentView(2130903106);
		readLeaveMsgInfo();
		initViews();
		fillDetails();
	}
}
