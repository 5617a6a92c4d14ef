/*
 * Main consultation screen for a logged-in agent. onCreate measures the display, binds the list
 * and its loading views, and builds the shared UIDispatcher that drives them. It then restores the
 * login user when it is missing and starts the chat SDK connection. Clicking the header opens a
 * popup menu whose three rows set the agent status, two of them through confirm dialogs. The
 * static instance and consultManager expose this screen and its dispatcher; onResume messages the
 * dispatcher, and onDestroy stops the service and closes app resources.
 */
package cn.xiaoneng.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.app.XNApplication;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.callback.ChatControllerProvider;
import cn.xiaoneng.handler.T2DMessageHandler;
import cn.xiaoneng.handler.UIDispatcher;
import cn.xiaoneng.handler.UIDispatcherBuilder;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.uiview.NormalDialog;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.model.LoginUser;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.XmlUtil;

public class ConsultationActivity extends BaseActivity {
	/**
	 * Assigned at the start of onCreate, before initViews, because the dispatcher is built with
	 * it; it is not cleared in this class.
	 */
	public static ConsultationActivity instance = null;

	/**
	 * Built in initViews and shared statically. onResume only messages it once it exists.
	 */
	public static UIDispatcher consultManager = null;

	private int screenWidth;
	int screenHeight;

	private ImageView arrowView;
	public TextView titleView;
	private TextView nameView;
	ImageView statusIcon;

	private RelativeLayout headerLayout;
	XNListView listView = null;
	private RelativeLayout toolbar;

	private FrameLayout loadingContainer = null;
	private ProgressBar progressBar = null;
	private TextView emptyTextView = null;

	PopupWindow popupWindow;
	/**
	 * Extra downward offset added to the toolbar height when the popup is placed; it starts at 0
	 * and nothing in this class changes it.
	 */
	int popupYOffset;

	private LinearLayout onlineItem;
	private LinearLayout busyItem;
	private LinearLayout offlineItem;

	private Boolean firstLaunch = true;

	private boolean loadFlag = false;
	private int pageIndex = 0;

	DialogCallback busyCallback = new ConsultStatusBusyCallback(this);

	DialogCallback offlineCallback = new ConsultStatusOfflineCallback(this);

	private DialogCallback menuListener = new ExitAppCallback(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.xn_activity_consultation);

		if (firstLaunch) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			firstLaunch = false;
		}
		initViews();
	}

	/**
	 * Builds a fresh popup on each call and wires its three rows; the busy and offline rows carry
	 * the confirm, ok and cancel texts for their dialogs. The popup is placed 12 dp from the side
	 * and the toolbar's height plus popupYOffset down, so the toolbar must already be laid out to
	 * get a real height.
	 */
	void showPopupMenu(View view) {
		String busyConfirmText = getApplicationContext().getResources().getString(R.string.xn_menu_item1_btn_text);
		String offlineConfirmText = getApplicationContext().getResources().getString(R.string.xn_menu_item2_btn_text);
		String okText = getApplicationContext().getResources().getString(R.string.xn_leavemsg_btn_text);
		String cancelText = getApplicationContext().getResources().getString(R.string.xn_menu_action_setup);

		View layout = View.inflate(this, R.layout.xn_view_impopmenu, null);
		onlineItem = (LinearLayout) layout.findViewById(R.id.ll_feedback);
		busyItem = (LinearLayout) layout.findViewById(R.id.ll_recommend);
		offlineItem = (LinearLayout) layout.findViewById(R.id.ll_exit);
		onlineItem.setOnClickListener(new ConsultStatusOnlineListener(this));
		busyItem.setOnClickListener(new ConsultStatusBusyDialogListener(this, busyConfirmText, okText, cancelText));
		offlineItem.setOnClickListener(new ConsultStatusOfflineDialogListener(this, offlineConfirmText, okText, cancelText));

		int[] position = new int[2];
		view.getLocationOnScreen(position);

		float scale = context.getResources().getDisplayMetrics().density;

		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with focusable lets the popup be dismissed by an
		// outside touch or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new ConsultPopupDismissListener(this));
		popupWindow.update();

		popupWindow.showAtLocation(view, 53, XmlUtil.dpToPx(this, 12.0F), toolbar.getHeight() + this.popupYOffset);
	}

	private void initViews() {
		statusIcon = (ImageView) findViewById(R.id.tv_useravatar);
		headerLayout = (RelativeLayout) findViewById(R.id.sdk_user_head_info);
		listView = (XNListView) findViewById(R.id.list);
		arrowView = (ImageView) findViewById(R.id.iv_arrow_down);
		nameView = (TextView) findViewById(R.id.txt_clickmenu);
		titleView = (TextView) findViewById(R.id.btn_chat_add);
		emptyTextView = (TextView) findViewById(R.id.empty);
		toolbar = (RelativeLayout) findViewById(R.id.ll_title);
		loadingContainer = (FrameLayout) findViewById(R.id.empty_layout);
		progressBar = (ProgressBar) findViewById(R.id.connect_pb);

		listView.setEmptyView(findViewById(R.id.list_empty));

		// Rebuilt on every onCreate and stored statically, replacing the dispatcher of any earlier
		// instance of this screen.
		consultManager = UIDispatcherBuilder.with(instance).setMode(100).setListView(listView)
				.setFrameLayout(loadingContainer).setStatusText(emptyTextView).setProgressBar(progressBar).build();
		// The recent list may have arrived before this screen: it is published to the new handler.
		T2DMessageHandler.getInstance().addRecentUserListComplete();

		try {
			// If the static login user is not set, it is reloaded from the preferences named by
			// xn_prefs_name_o before its site id and key are used. Any exception in this block,
			// including one from a load that left it null, is printed, and the list and header
			// listeners below are still attached.
			if (GlobalParams.loginUser == null) {
				GlobalParams.loginUser = LoginUser.loadFromLocal(getApplicationContext(), getResources().getString(R.string.xn_prefs_name_o));
			}
			// The SDK is initialised with the site id first, and only then connected with the site
			// key.
			ChatControllerProvider.getInstance().initSDK(XNApplication.instance, GlobalParams.loginUser.siteId, "AndroidAPP",
					1, 0);
			ChatControllerProvider.getInstance().connect(GlobalParams.loginUser.siteKey, null, 0);
			// The header shows the status the agent is logged in with (saved by the status menu).
			statusIcon.setBackgroundResource(GlobalParams.loginUser.status == 3 ? R.drawable.xn_tt_status_busy
					: GlobalParams.loginUser.status == 4 ? R.drawable.xn_tt_status_offline : R.drawable.xn_tt_status_online);
		} catch (Exception e) {
			e.printStackTrace();
		}
		listView.setOnItemClickListener(new ConsultationItemClickListener(this));
		listView.setOnScrollListener(new ConsultationScrollListener(this));
		headerLayout.setOnClickListener(new ConsultationMenuClickListener(this));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.xn_consultation, menu);
		return true;
	}

	/**
	 * The exit item asks first; menuListener then ends the app.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_exit) {
			NormalDialog.show(this, R.style.common_dialog, getString(R.string.xn_consult_exit_confirm), getString(R.string.ok),
					getString(R.string.cancel), menuListener).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed() {
		// Back does not finish this activity. It opens the home screen instead, leaving this
		// activity in place.
		Intent exitToHome = new Intent("android.intent.action.MAIN");
		exitToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		exitToHome.addCategory("android.intent.category.HOME");
		startActivity(exitToHome);
	}

	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	void release() {
		// The service is stopped only when this activity is destroyed or the app exits.
		AppUtil.stopMyService(getApplicationContext());
		AppUtil.closeAppResources();
	}

	protected void onResume() {
		super.onResume();
		// Message 110 goes out on every resume, including the first one straight after onCreate.
		if (consultManager != null)
			consultManager.sendEmptyMessage(110);
	}
}
