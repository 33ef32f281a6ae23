package com.evberia.app.weibo.ui.notice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.util.StringUtil;

/**
 * 预览
 */
@SuppressLint("SetJavaScriptEnabled")
public class NotificationPreviewActivity extends MyBaseActivity implements
		View.OnClickListener {
	private WebView wb_preview;
	private String html;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_preview);
		// Read before the init calls, because initData loads this string.
		html = getIntent().getStringExtra("html");
		initTitle();
		initViews();
		initData();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		wb_preview = (WebView) findViewById(R.id.wb_preview);
		// 启用javascript
		WebSettings settings = wb_preview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 单列显示内容
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 禁用缩放
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		wb_preview.setBackgroundResource(R.color.transparent);
	}

	public void initEvents() {
	}

	@Override
	protected void initData() {
		if(!StringUtil.isNullOrEmpty(html)){
			// Loads the string as a UTF-8 text/html document with no base URL and no history URL.
			wb_preview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}else{
			showCustomToast("预览错误");
		}
	
	}

	@Override
	protected void onLeftClick(View v) {
		// Returns to the editor, whose onRestart puts the cursor back at the end of the body.
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		
	}

	@Override
	protected void handleMsg(Message msg) {
		
	}

	@Override
	protected void registObserver() {
		
	}

	@Override
	protected void unRegistObserver() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

}
