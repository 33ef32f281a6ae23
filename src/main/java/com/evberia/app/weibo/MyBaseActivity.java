/*
 * Base class for screens, built on the chat module's base activity. It adds lifecycle hooks that
 * subclasses implement, a progress dialog driven by SHOWPROGRESS and HIDEPROGRESS messages on its
 * handler, and title-bar helpers that act on the shared common_title views. Every message,
 * including the two progress messages, still reaches handleMsg after the dialog has been updated.
 */
package com.evberia.app.weibo;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evberia.app.weibo.util.Common;

/**
 * 应用界面的基类: 标题栏、提示和输入框沿用聊天模块的基类; 这里加上界面的初始化顺序
 * (initViews/initData 由子类自己调用) 和 SHOWPROGRESS/HIDEPROGRESS 的进度框。
 */
public abstract class MyBaseActivity extends com.dordatix.chatxmpp.MyBaseActivity {
	private ProgressDialog progressDialog;

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void registObserver();

	protected abstract void unRegistObserver();

	/**
	 * SHOWPROGRESS 显示进度框, HIDEPROGRESS 关闭进度框, 然后都交给 handleMsg
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Common.SHOWPROGRESS) {
				// The dialog is created lazily on the first SHOWPROGRESS and reused after that.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MyBaseActivity.this);
					progressDialog.setMessage("请求提交中");
				}
				progressDialog.show();
			} else if (msg.what == Common.HIDEPROGRESS && progressDialog != null) {
				// A HIDEPROGRESS that arrives before any SHOWPROGRESS does nothing, because no
				// dialog exists yet.
				progressDialog.dismiss();
			}
			// This runs for every message, so subclasses also see the progress messages.
			handleMsg(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity's
		// window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void hideTitleRight() {
		// INVISIBLE rather than GONE keeps the view's space in the layout.
		setTitleVisibility(R.id.common_title_right, View.INVISIBLE);
	}

	@Override
	protected void showTitleRight() {
		setTitleVisibility(R.id.common_title_right, View.VISIBLE);
	}

	@Override
	protected void showTitleLeft() {
		setTitleVisibility(R.id.common_title_left, View.VISIBLE);
	}

	@Override
	protected void setTitleMid(String title) {
		TextView middle = (TextView) findViewById(R.id.common_title_middle);
		if (middle != null) {
			middle.setText(title);
		}
	}

	private void setTitleVisibility(int id, int visibility) {
		View view = findViewById(id);
		// The null check lets screens whose layout has no shared title call these helpers without
		// failing.
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
