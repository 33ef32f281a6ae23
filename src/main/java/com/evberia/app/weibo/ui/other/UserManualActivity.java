/*
 * Shows the bundled user manual in a WebView; the title bar's left button closes the screen.
 */
package com.evberia.app.weibo.ui.other;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;

/**
 * 使用手册
 */
public class UserManualActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_usermanual);
		initTitle();
		initViews();
	}

	@Override
	protected void initViews() {
		WebView wb_manaul = (WebView) findViewById(R.id.wb_manaul);
		wb_manaul.loadUrl("file:///android_asset/manual.html");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
	}

	@Override
	protected void handleMsg(Message msg) {
	}
}
