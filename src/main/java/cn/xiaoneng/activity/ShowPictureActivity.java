/*
 * Full-screen picture viewer opened with intent extras for the source, type and local path. GIFs
 * go to a WebView that wraps the image in a small HTML page, since no Bitmap can be taken from
 * them. Other images go to an ImageView filled by ImageLoader, which is given a PhotoViewHandler.
 * Back, save and tap listeners receive this activity and work through its package-visible fields
 * and saveBitmap. The menu key reveals the bottom bar with the back and save actions.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import cn.xiaoneng.R;
import cn.xiaoneng.gesture.PhotoZoomAttacher;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.init.SdkInitializer;

/**
 * 
 * Title: ShowPictureActivity.java
 * 
 * Description: 查看大图界面
 * 
 */
public class ShowPictureActivity extends Activity {
	
	
	
	private WebView gifView;
	
	private String pictureSource;
	String pictureType;
	private String pictureLocalPath;
	
	private TextView backView;
	private TextView saveView;

	ImageView pictureView;
	public Handler loadHandler;
	PhotoZoomAttacher zoomAttacher;
	//底部返回和存储到本地
	LinearLayout bottomBar;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_myimage_dialog);
		bottomBar = (LinearLayout)findViewById(R.id.ll_pic_bottom);
		
		gifView = (WebView)findViewById(R.id.wv_biggif);
		pictureView = (ImageView) findViewById(R.id.show_image_item);
		// Makes the view keep a Bitmap copy of what it draws in its drawing cache.
		pictureView.setDrawingCacheEnabled(true);
		backView = (TextView)findViewById(R.id.tv_pic_back);
		saveView = (TextView)findViewById(R.id.tv_stolocal);
		Intent intent = getIntent();
		// The extras are read without defaults; pictureSource and pictureType are dereferenced
		// below, so both must be present in the intent.
		pictureSource = intent.getStringExtra("picturesource");
		pictureType = intent.getStringExtra("picturetype");
		pictureLocalPath = intent.getStringExtra("picturelocal");
		// 来源未知时使用本地路径
		if (pictureSource.equals("unknown")) {
			pictureSource = pictureLocalPath;
		}
		// 源地址以gif结尾时按GIF处理
		if (pictureSource.endsWith("gif")) {
			// For example, a source ending in "gif" forces type gif even when the extra said
			// otherwise. The check is case-sensitive, so "GIF" does not match.
			pictureType = "gif";
		}

		backView.setOnClickListener(new ShowPictureFinishListener(this));
		saveView.setOnClickListener(new SavePictureClickListener(this));
		
		// 是GIF则使用WebView,GIF无法获取获取Bitmap文件，否则直接使用ImageView
		if (pictureType.equals("gif")) {
			pictureView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);
			showGifInWebView(pictureSource);
		} else {
			gifView.setVisibility(View.GONE);
			pictureView.setVisibility(View.VISIBLE);
			// Created only on this branch, so loadHandler stays null while a GIF is shown.
			loadHandler = new PhotoViewHandler(this);
			pictureView.setOnClickListener(new ShowPictureBackListener(this));
            // Passes the local path and the source to the loader, with pic_icon used for both
            // image resource arguments.
            ImageLoader.getInstance(this).display(3,
                    this.pictureLocalPath, this.pictureSource, pictureView, null,
                    R.drawable.pic_icon, R.drawable.pic_icon, loadHandler);
		}
	}

	long firstTouchTime = 0;
	long lastTouchTime = 0;
	
	/*
	 * 显示GIF图片
	 */
	private void showGifInWebView(String source){
		gifView.setDrawingCacheEnabled(true);
		// Served from the cache first; the network is used only when nothing is cached.
		gifView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		gifView.setWebViewClient(new PhotoWebViewClient(this));
		gifView.setOnLongClickListener(new ToolbarLongClickListener(this));
		gifView.setOnTouchListener(new PhotoTouchListener(this));

		// The local copy when there is one, else the source itself.
		String file = new File(pictureLocalPath).exists() ? "file://" + pictureLocalPath : source;
		// Wraps the image in a white page at full width. The same URL is used as the base URL, so
		// the page and the image share an origin.
		final String html = "<HTML><body bgcolor='#FFFFFF'><div align=center><IMG style='width:100%;'src='"+ file+ "'/></div></body></html>";
		gifView.loadDataWithBaseURL(file, html,"text/html", "UTF-8",null);
	}

	/*
	 * 保存Bitmap到本地
	 */
	final void saveBitmap(Bitmap bitmap, String formatType) {
		BufferedOutputStream bos;
		String approot;
		try {
			// The target folder comes from the SDK config key xn_pic_user_manage_dir. mkdir
			// creates only the last folder level, so its parent must already exist.
			approot = (String) SdkInitializer.getSdkConfig().get("xn_pic_user_manage_dir");
			// The millisecond time keeps names distinct per save: a time of 12345 with type png
			// gives "12345user.png".
			String fileName = System.currentTimeMillis() + "user." + formatType;

			File fDirectory = new File(approot);
			if (!fDirectory.exists()) {
				fDirectory.mkdir();
			}

			File file = new File(approot, fileName);
			if (!file.exists())
				file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));

			// Any type other than "png" is written as JPEG at quality 100. The flush happens only
			// when compress returns true.
			if (bitmap.compress("png".equals(formatType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos)) {
				bos.flush();
			}
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				// The menu key shows the bottom bar but still falls through to the default
				// handling below.
				bottomBar.setVisibility(View.VISIBLE);
				break;
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed here: the activity finishes and returns true, so the default
				// handler does not run.
				finish();
				return true;
			default:
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
