/*
 * Main tabbed screen with three tabs whose content activities are launched from intents, plus
 * badge counters that other code updates through static methods. onCreate may first run an
 * automatic login: load the config, set the global login user, init GlobalParams, create the
 * message handler and request login. It then publishes itself in the static instance field, builds
 * the tabs and loads leave messages. The badge views are static fields assigned in initTabs, so
 * the static update methods need initTabs to have run. Tab changes go to a TabChangeListener
 * holding this activity; highlightTab recolors titles by tab tag.
 */
package cn.xiaoneng.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import analytics.stats.agent.StatsAgent;
import cn.xiaoneng.R;
import cn.xiaoneng.connection.t2d.T2DConnectionManager;
import cn.xiaoneng.handler.T2DMessageHandler;
import cn.xiaoneng.leavemsg.AppUtil;
import cn.xiaoneng.leavemsg.LeaveMsgManager;
import cn.xiaoneng.uiview.DialogCallback;
import cn.xiaoneng.util2.GlobalParams;

/**
 * 
 * Title: TabHostActivity.java
 * 
 * Description: 主界面
 * 
 */
public class TabHostActivity extends TabActivity {

    /**
     * Set in onCreate to the most recently created instance; null before that.
     */
    public static TabHostActivity instance = null;

    /**
     * Created once when the class loads and shared by every instance.
     */
    public static Handler uiHandler;
    static {
        uiHandler = new LoginErrorHandler();
    }
    static DialogCallback loginErrorCallback = new LogoutCallback();

    // layout
    private static RelativeLayout consultBadgeLayout = null;// 咨询Tab上的角标
    private static RelativeLayout leaveMsgBadgeLayout = null;// 留言Tab上的角标
    private static TextView consultCountView = null;// 咨询角标图层
    private static TextView leaveMsgCountView = null;// 留言角标图层
    private RelativeLayout moreBadgeLayout = null;// "更多"Tab上的角标

    /**
     * These three arrays are indexed together by tab position. They must have equal length,
     * because the loop is bounded by tabTitles.length.
     */
    private String[] tabTitles = {"咨询","留言","我的"};
    /**
     * Holds Class objects; initTabs casts each back to Class<?> to build the tab intent.
     */
    private Object[] tabActivities = {ConsultationActivity.class,LeaveMsgHandleActivity.class, MoreActivity.class };
    private int[] tabIcons = { R.drawable.tab_consultation,
            R.drawable.tab_leavemsg, R.drawable.tab_more };

    private TabHost tabHost = null;
    private TabHost.TabSpec tabSpec = null;
    private View tabView = null;

    /**
     * Values above 99 are capped at "99+": 120 shows "99+" and 7 shows "7". Zero or less makes the
     * badge INVISIBLE, so it keeps its space. Uses the static views from initTabs, so calling it
     * earlier throws NullPointerException.
     */
    public static void updateConsultBadge(int number) {
        if (number > 0) {
            if (number > 99) {
                consultCountView.setText("99+");
            } else {
                consultCountView.setText(number + "");
            }
            consultBadgeLayout.setVisibility(View.VISIBLE);
        } else {
            consultBadgeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows 1 to 9 as the digit and anything above 9 as "N", so 12 shows "N". Zero or less hides
     * the badge.
     */
    public static void updateLeaveMsgBadge(int number) {
        if (number > 0) {
            if (number > 9) {
                leaveMsgCountView.setText("N");
            } else {
                leaveMsgCountView.setText(number + "");
            }
            leaveMsgBadgeLayout.setVisibility(View.VISIBLE);
        } else {
            leaveMsgBadgeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initTabs() {
        consultBadgeLayout = (RelativeLayout) findViewById(R.id.consultBadgeLayout);
        leaveMsgBadgeLayout = (RelativeLayout) findViewById(R.id.leavemsgBadgeLayout);
        moreBadgeLayout = (RelativeLayout) findViewById(R.id.moreBadgeLayout);
        consultCountView = (TextView) findViewById(R.id.consultCountView);
        leaveMsgCountView = (TextView) findViewById(R.id.leavemsgCountView);
        // Every badge starts hidden until a positive count arrives.
        consultBadgeLayout.setVisibility(View.INVISIBLE);
        leaveMsgBadgeLayout.setVisibility(View.INVISIBLE);
        moreBadgeLayout.setVisibility(View.INVISIBLE);

        for (int i = 0; i < tabTitles.length; i++) {
            // The tag is the index as a string, such as "1" for the second tab; highlightTab
            // parses it back with Integer.parseInt.
            tabSpec = tabHost.newTabSpec(String.valueOf(i));
            Intent intent = new Intent(this,
                    (Class<?>) tabActivities[i]);
            // REORDER_TO_FRONT brings an existing instance of the tab's activity forward instead
            // of starting another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            tabSpec.setContent(intent);
            tabView = LayoutInflater.from(this).inflate(R.layout.xn_tab_item,
                    null);
            ImageView img = (ImageView) tabView
                    .findViewById(R.id.tabs_image_item);
            TextView tv = (TextView) tabView
                    .findViewById(R.id.tabs_text_item);
            // Only the first tab starts highlighted, matching setCurrentTab(0) below.
            if (i == 0) {
                tv.setTextColor(getResources().getColor(
                        R.color.tab_pressed_color));
            }
            img.setImageResource(tabIcons[i]);
            tv.setText(tabTitles[i]);
            tv.setTextSize(13);
            tabSpec.setIndicator(tabView);
            tabHost.addTab(tabSpec);
        }
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        // 默认显示第一个Tab
        tabHost.setCurrentTab(0);
    }

    // 选中的tab字体高亮
    @SuppressWarnings("deprecation")
    void highlightTab(String tab) {

        // A null or empty tag leaves the colors unchanged. A non-numeric tag throws
        // NumberFormatException at parseInt.
        if (!TextUtils.isEmpty(tab)) {
            TabWidget widget = tabHost.getTabWidget();
            for (int i = 0; i < widget.getChildCount(); i++) {
                View v = widget.getChildAt(i);
                TextView tv = (TextView) v
                        .findViewById(R.id.tabs_text_item);
                // The matching index gets the pressed color, and every other tab gets the fixed
                // gray 0xFF929292.
                if (i == Integer.parseInt(tab)) {
                    tv.setTextColor(this.getResources().getColor(
                            R.color.tab_pressed_color)); // 设置字体颜色
                } else {
                    tv.setTextColor(0xFF929292);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_tab_widget);
        Intent intent = getIntent();
        // Auto-login runs only when the extra is present and true; WelcomeActivity passes true
        // when a saved login user exists.
        if (intent != null && intent.hasExtra("autologin")) {
            boolean autoLogin = intent.getBooleanExtra("autologin", false);
            if(autoLogin){
                AppUtil.loadT2DConfig(getApplicationContext());
            	// loginUser must be set here, before the init call reads its siteId.
            	GlobalParams.loginUser = AppUtil.getCurrentLoginUser();
                GlobalParams.getInstance().init(GlobalParams.application.getApplicationContext(), GlobalParams.loginUser.siteId, 1);
                // The returned object is discarded; the call only ensures the handler singleton
                // exists before login is requested.
                T2DMessageHandler.getInstance();
                T2DConnectionManager.getInstance().requestLogin();
            }
        }
        instance = this;
        tabHost = getTabHost();
        initTabs();
        // 加载留言数据
        LeaveMsgManager.loadLeaveMessages(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatsAgent.onPause below for per-screen statistics.
        StatsAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }
}
