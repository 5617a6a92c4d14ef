/*
 * In-app browser. It opens the URL from the urlintextmsg extra in a WebView with JavaScript, DOM
 * storage, zoom and wide viewport enabled. Link navigation stays inside the view through
 * ExplorerWebViewClient, and the close, back and forward controls go to listeners that receive
 * this activity.
 */
package cn.xiaoneng.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.xiaoneng.R;

/**
 * 
 * Title: XNExplorerActivity.java
 * 
 * Description: web内置浏览器界面
 * 
 */

public class XNExplorerActivity extends Activity {
	WebView webView;
	private RelativeLayout backLayout;// 关闭页面布局
	private ImageView backButton;// 窗口后退功能按钮
	private ImageView goButton;// 窗口前进功能按钮

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_explorer);
		Intent intent = getIntent();
		String url = intent.getStringExtra("urlintextmsg");
		webView = (WebView) findViewById(R.id.wv_xn_explorer);
		backLayout = (RelativeLayout) findViewById(R.id.rl_explorer_back);
		backButton = (ImageView) findViewById(R.id.iv_explorer_back2);
		goButton = (ImageView) findViewById(R.id.iv_explorer_go2);
		WebSettings webSettings = webView.getSettings();

		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置默认编码
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);// 多窗口
		webSettings.setLoadsImagesAutomatically(true);
		// With overview mode off, pages are not zoomed out to fit the screen on load, even with
		// the wide viewport on.
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setJavaScriptEnabled(true);
		// Together with multiple-window support above, this lets page scripts request new windows
		// without a user action.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);

		// 加载并显示网页
		webView.loadUrl(url);

		// 如果页面中链接，如果希望点击链接继续在当前browser中响应，并且禁止调转到系统自带浏览器中，必须设置webViewClient
		webView.setWebViewClient(new ExplorerWebViewClient(this));

		// webView后退按钮的布局作用及其他功能
		backLayout.setOnClickListener(new ExplorerCloseListener(this));
		backButton.setOnClickListener(new ExplorerBackListener(this));
		goButton.setOnClickListener(new ExplorerForwardListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key, Back included, goes straight to the default activity handling, with no step
		// through WebView history.
		return super.onKeyDown(keyCode, event);
	}

}
