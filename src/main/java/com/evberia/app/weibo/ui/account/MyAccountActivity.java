/*
 * Gives every hook that MyBaseActivity requires an empty body and does not override onCreate, so
 * it sets no layout itself and handles no clicks or messages.
 */
package com.evberia.app.weibo.ui.account;

import android.os.Message;
import android.view.View;

import com.evberia.app.weibo.MyBaseActivity;

public class MyAccountActivity extends MyBaseActivity {

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onLeftClick(View v) {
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
}
