/*
 * Lets the user type a group name and returns it to the calling activity under the extra "gname"
 * with RESULT_OK. An empty entry shows a toast and keeps the screen open, and the left title
 * button closes it without a result.
 */
package com.evberia.app.weibo.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.util.StringUtil;

public class ChangeGroupNameActivity extends MyBaseActivity {
	private EditText et_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changegroupname);

		// The field is bound here in onCreate; initViews is left empty.
		et_name = (EditText) findViewById(R.id.et_name);
		initTitle();
	}

	public void clickPost(View view) {
		if (StringUtil.isNullOrEmpty(et_name.getText().toString())) {
			showCustomToast("请输入群组名");
			return;
		}
		Intent data = new Intent();
		data.putExtra("gname", et_name.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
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

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}

}
