/*
 * Shows one leave message from the Intent extra "leavemsginfo" together with three status tabs, a
 * reply input and a submit button. Clicks on the tabs, the title area and the submit button go to
 * listener classes built with this activity, so several fields are package-private for them to
 * reach. While the screen is in the foreground, LeaveMsgWaitNetworkTask polls on a Timer that is
 * started in onResume and cancelled in onPause.
 */
package cn.xiaoneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.consult.LeaveMessage;
import cn.xiaoneng.util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LeaveMsgWaitActivity extends BaseActivity {

	LeaveMessage leaveMsgInfo;
	private RelativeLayout titleLayout;
	private TextView nameView, phoneView, emailView, contentView, timeView;
	private TextView tabFirst = null, tabSecond = null, tabThird = null;
	EditText messageInput;
	private Button submitButton;
	FrameLayout container = null;

	int currentTab = 0;
	/**
	 * Records index in currentTab before styling. All three tabs share one selected and one
	 * unselected background, so index 2, for example, marks only the third tab as selected. Any
	 * other index leaves all three unselected.
	 */
	final void setTabSelected(int index) {
		currentTab = index;
		if (index == 0) {
			tabFirst.setBackgroundResource(2130837880);
			tabFirst.setTextColor(getResources().getColor(2131099655));
		} else {
			tabFirst.setBackgroundResource(2130837881);
			tabFirst.setTextColor(getResources().getColor(2131099660));
		}
		if (index == 1) {
			tabSecond.setBackgroundResource(2130837880);
			tabSecond.setTextColor(getResources().getColor(2131099655));
		} else {
			tabSecond.setBackgroundResource(2130837881);
			tabSecond.setTextColor(getResources().getColor(2131099660));
		}
		if (index == 2) {
			tabThird.setBackgroundResource(2130837880);
			tabThird.setTextColor(getResources().getColor(2131099655));
		} else {
			tabThird.setBackgroundResource(2130837881);
			tabThird.setTextColor(getResources().getColor(2131099660));
		}
	}

	// 从Intent中读取留言信息
	private void readLeaveMsgInfo() {
		// Null when the extra is missing, in which case fillDetails leaves the views unchanged.
		leaveMsgInfo = (LeaveMessage) getIntent().getSerializableExtra(
				"leavemsginfo");
	}

	private void initViews() {
		// In this layout the clickable title area is the reply_leavemsg view.
		titleLayout = (RelativeLayout) findViewById(R.id.reply_leavemsg);
		nameView = (TextView) findViewById(R.id.welcome_text_left_secondary);
		phoneView = (TextView) findViewById(R.id.welcome_text_phone_secondary);
		emailView = (TextView) findViewById(R.id.welcome_text_right_secondary);
		contentView = (TextView) findViewById(R.id.leavemsg_text_content);
		timeView = (TextView) findViewById(R.id.leavemsg_time_view);
		// The three tabs map to the untreated, received and closed status views, in that order.
		tabFirst = (TextView) findViewById(R.id.status_untreated);
		tabSecond = (TextView) findViewById(R.id.status_received);
		tabThird = (TextView) findViewById(R.id.status_closed);
		messageInput = (EditText) findViewById(R.id.reply_content_input);
		submitButton = (Button) findViewById(R.id.leavemsg_reply_submit);
		container = (FrameLayout) findViewById(R.id.container);
		initListeners();
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		titleLayout
				.setOnClickListener(new LeaveMsgWaitBackListener(
						this));
		tabFirst.setOnClickListener(new LeaveMsgWaitTabListener0(
				this));
		tabSecond.setOnClickListener(new LeaveMsgWaitTabListener1(
				this));
		tabThird.setOnClickListener(new LeaveMsgWaitTabListener2(
				this));
		submitButton.setOnClickListener(new LeaveMsgWaitSubmitListener(
				this));
	}

	private void fillDetails() {
		if (leaveMsgInfo != null) {
			nameView.setText(leaveMsgInfo.getName());
			phoneView.setText(leaveMsgInfo.getPhone());
			// The email view carries the message time, padded by padTimestamp and then formatted
			// to the minute.
			emailView.setText(DateUtils.getInstance().formatDateMinute(
					DateUtils.getInstance().padTimestamp(leaveMsgInfo.getTimestamp())));
			contentView.setText(leaveMsgInfo.getContent());
			timeView.setText(leaveMsgInfo.getHandleTime());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the view lookup, and the extra is read before fillDetails uses
		// it.
		setContentView(2130903107);
		readLeaveMsgInfo();
		initViews();
		fillDetails();
	}

	private Timer pollTimer = null;
	private TimerTask pollTimerTask = null;
	boolean networkAvailable = false;
	
	/**
	 * 界面暂停前,需要停止定时器和任务
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pollTimer != null) {
			// Cancelling stops further polls once the screen is paused.
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTimerTask != null) {
			pollTimerTask = null;
		}
	}

	/**
	 * 用了Timer和TimerTask机制，实现了轮询
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new Timer and task are created on every resume, because cancelled ones cannot be
		// reused. The first poll comes after 1000 ms and then every 3000 ms, off the main thread.
		pollTimer = new Timer();
		pollTimerTask = new LeaveMsgWaitNetworkTask(this);
		pollTimer.schedule(pollTimerTask, 1000, 3000);
	}
	
	/**
	 * 处理界面更新消息
	 */
	Handler handler = new LeaveMsgWaitHandler(this);
}
