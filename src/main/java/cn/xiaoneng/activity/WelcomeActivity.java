/*
 * Splash screen that fades in the logo and attaches a WelcomeAnimationListener. openNextScreen
 * picks the guide, login or main screen from values in a per-site preference store, then finishes
 * this activity.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.xiaoneng.R;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.PrefsStore;

/**
 * 
 * Title: WelcomeActivity.java
 * 
 * Description: 欢迎界面
 * 
 */
public class WelcomeActivity extends BaseActivity {
	
	//启动状态：0老用户，-1首次
	private int launchState = -1;
	
	ImageView logoView;
	
	/**
	 * 首次启动进入引导页，否则进入主界面或登录页
	 */
	final void openNextScreen(){
		// Launch flags are stored per site, keyed by GlobalParams.storeName.
		PrefsStore pStore = new PrefsStore(this, GlobalParams.storeName);
		// Any stored value counts as a previous launch; only a missing key, which reads as null,
		// gives -1 for first launch.
		String launchedBefore = pStore.getString("first");
		launchState = (launchedBefore == null) ? -1 : 0;
		switch(launchState){
		case 0:
			// A saved login user leads to the tab screen with autologin true, so TabHostActivity
			// logs in again on its own. Otherwise the login screen opens.
			Boolean hasSavedLogin = pStore.contains("currentloginuser");
			Intent intent;
			if(hasSavedLogin){
				GlobalParams.isLoggedIn=true;
				intent = new Intent(this, TabHostActivity.class);
				intent.putExtra("autologin", true);
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
			startActivity(intent);
			finish();
			break;
		case -1:
			startActivity(new Intent(this, GuideActivity.class));
			// Written after starting the guide so the next launch takes branch 0. first_time
			// records the epoch milliseconds of this first launch.
			pStore.putString("first", "0");
			pStore.putString("first_time", String.valueOf(System.currentTimeMillis()));
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_welcome);
		context = this;
		onBaseStop();
		isSessionActive();
		isVisitorWaiting();
		onBaseStop();
		logoView = (ImageView) findViewById(R.id.iv_logo);
		// Fades the logo from fully transparent to opaque over 100 ms.
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
		aa.setDuration(100L);
		logoView.startAnimation(aa);
		aa.setAnimationListener(new WelcomeAnimationListener(this));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
