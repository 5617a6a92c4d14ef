/*
 * Hosts three leave-message fragments in a ViewPager, with three tab TextViews kept in step with
 * the shown page. onCreate builds the pager, which opens on the middle page. Each onResume
 * registers the activity as XNApplication's current activity and reloads messages through
 * LeaveMsgManager. While the activity is in the foreground, a Timer runs
 * LeaveMsgHandleNetworkTask; it is started in onPostResume and cancelled in onPause. Page changes,
 * tab clicks and UI messages go to separate classes that receive this activity.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.xiaoneng.adapter.FragmentListAdapter;
import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.leavemsg.LeaveMsgManager;
import cn.xiaoneng.util2.Logger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 留言处理界面，包含三个Tab，用ViewPager切换对应的Fragment
 */
public class LeaveMsgHandleActivity extends FragmentActivity{
	private PopupWindow popupWindow = null;
	private LinearLayout popupLayout = null;
	private Button popupButtonFirst = null, popupButtonSecond = null, popupButtonThird = null;
	private TextView popupTitle = null;
    ViewPager viewPager = null;
    private FragmentManager fragmentManager = null;
    private String firstTitle = null, secondTitle = null, thirdTitle = null;
    private FragmentListAdapter pagerAdapter = null;
    private ArrayList pages = null;
    FrameLayout container = null;
    /**
     * Static, so every initViews call overwrites them and they point at the views of the most
     * recently created instance; setTabSelected dereferences them.
     */
    public static TextView tabFirst = null, tabSecond = null, tabThird = null;
    
    private Timer timer = null;
    private TimerTask timerTask = null;
    
	// 关联fragment
	private LeaveMsgHandleFragment firstFragment;
	private LeaveMsgOverFragment thirdFragment;
	private LeaveMsgWaitFragment secondFragment;
	public int currentTab = 0;
	
	
	/**
	 * 设置选中Tab的样式
	 */
	void setTabSelected(int index) {
		if (index == 0) {
			tabFirst.setBackgroundResource(2130837596);
			tabFirst.setTextColor(getResources().getColor(2131099655));
		} else {
			tabFirst.setBackgroundResource(2130837595);
			tabFirst.setTextColor(getResources().getColor(2131099660));
		}
		if (index == 1) {
			tabSecond.setBackgroundResource(2130837866);
			tabSecond.setTextColor(getResources().getColor(2131099655));
		} else {
			tabSecond.setBackgroundResource(2130837865);
			tabSecond.setTextColor(getResources().getColor(2131099660));
		}
		if (index == 2) {
			tabThird.setBackgroundResource(2130837704);
			tabThird.setTextColor(getResources().getColor(2131099655));
		} else {
			tabThird.setBackgroundResource(2130837703);
			tabThird.setTextColor(getResources().getColor(2131099660));
		}
	}

	/**
	 * 如果当前界面是本界面，则清除当前界面
	 */
	private void clearCurrentActivity() {
		// The equals check matters because onDestroy can run after another screen has registered
		// itself, and an unconditional clear would drop that screen's registration.
		if (LeaveMsgHandleActivity.this.equals(XNApplication.instance.getCurrentActivity())) {
			XNApplication.instance.setCurrentActivity(null);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		tabFirst = (TextView) findViewById(R.id.tab_first);
		tabSecond = (TextView) findViewById(R.id.tab_second);
		tabThird = (TextView) findViewById(R.id.tab_third);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		container = (FrameLayout) findViewById(R.id.container);
		initPager();
		initListeners();
	}

	/**
	 * 设置好适配器，是关键
	 */
	private void initPager() {
		fragmentManager = getSupportFragmentManager();

		// List order fixes the page indices (0 handle, 1 wait, 2 over), which must match the tab
		// positions used by setTabSelected.
		pages = new ArrayList();
		firstFragment = new LeaveMsgHandleFragment();
		secondFragment = new  LeaveMsgWaitFragment();
		thirdFragment = new LeaveMsgOverFragment();
		pages.add(firstFragment);
		pages.add(secondFragment);
		pages.add(thirdFragment);
		pagerAdapter = new FragmentListAdapter(fragmentManager, pages);
		viewPager.setAdapter(pagerAdapter);

		// 默认显示第二个Tab
		viewPager.setCurrentItem(1);
		// The page listener is attached only on the next line, so the initial page is never
		// reported to it and its tab style is set here by hand.
		setTabSelected(1);
		viewPager.setOnPageChangeListener(new LeaveMsgHandlePageListener(this));
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		tabFirst.setOnClickListener(new LeaveMsgHandleTabListener0(this));
		tabSecond.setOnClickListener(new LeaveMsgHandleTabListener1(this));
		tabThird.setOnClickListener(new LeaveMsgHandleTabListener2(this));
	}

	final int refreshIntervalMs = 80;
	
	/**
	 * 用了Timer和TimerTask机制，1秒后开始，每3秒执行一次
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// A fresh Timer and task are created on each resume, because a cancelled Timer or an
		// already scheduled TimerTask cannot be scheduled again. The first run comes after 1000 ms
		// and then every 3000 ms, on the Timer's own thread rather than the main thread.
		timer = new Timer();
		timerTask = new LeaveMsgHandleNetworkTask(this);
		timer.schedule(timerTask, 1000, 3000);
	}
	
	/**
	 * 拦截back键，回到系统桌面
	 */
	@Override
	public void onBackPressed() {
		// Starts the home screen instead of calling super, so this activity is not finished and
		// stays in its task.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903092);
		initViews();
		// Set before the first onResume, so every resume, the first one included, reloads
		// messages.
		resumed = true;
	}

	/**
	 * 界面销毁之前，需要注销当前界面
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearCurrentActivity();
	}

	/**
	 * 界面暂停前,需要停止定时器和任务
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearCurrentActivity();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

	boolean resumed = false;
	/**
	 * 界面恢复时设置当前界面，创建过后刷新留言
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 跳到这个界面,设置当前界面为本身.
		XNApplication.instance.setCurrentActivity(this);
		if(resumed){
			Logger.debug("刷新留言", "LeaveMsgHandleActivity,onResume");
			LeaveMsgManager.loadLeaveMessages(this);
		}
	}
	
	/**
	 * 处理界面更新消息
	 */
	Handler handler = new LeaveMsgHandleHandler(this);
}
