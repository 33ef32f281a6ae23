/*
 * Shows a feedback conversation through a FeedbackFragment created from the conversation_id extra.
 * The title bar's left button closes the screen, and the submit text view shows a toast when the
 * input box is empty.
 */
package com.evberia.app.weibo.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.StringUtil;
import com.umeng.fb.fragment.FeedbackFragment;

/**
 * 意见反馈界面
 *
 */
public class FeedBackActivity extends MyBaseActivity implements View.OnClickListener {

	private FeedbackFragment mFeedbackFragment;
	private TextView tv_submit;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_userfeedback);
		// On a fresh start the fragment is created and added. After recreation the FragmentManager
		// has already restored it, so it is looked up in the container instead of adding a second
		// copy.
		if (savedInstanceState == null) {
			mFeedbackFragment = FeedbackFragment.newInstance(getIntent().getStringExtra("conversation_id"));
			getSupportFragmentManager().beginTransaction().add(R.id.container, mFeedbackFragment).commit();
		} else {
			mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

		initTitle();
	}

	@Override
	protected void initViews() {
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_content = (EditText) findViewById(R.id.et_content);
		
	}

	/**
	 * Needs tv_submit, which is bound in initViews, so it must run after that.
	 */
	public void initEvents() {
		tv_submit.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
	}
	
	/**
	 * A new intent that reaches the running screen only asks the existing fragment to reload its
	 * conversation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		mFeedbackFragment.onRefresh();
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
	}

	/**
	 * ERROR and SUCCESS both show msg.obj as a toast when it is set; a message without obj, or
	 * with another what, shows nothing.
	 */
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.ERROR:
			if (msg.obj != null) {
				showCustomToast(msg.obj.toString());
			}
			break;

		case Common.SUCCESS:
			if (msg.obj != null) {
				showCustomToast(msg.obj.toString());
			}
			break;
		default:
			break;
		}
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
		case R.id.tv_submit:
			String content = et_content.getText().toString();
			if(StringUtil.isNullOrEmpty(content)){
				showCustomToast("请输入反馈内容");
			}
			
			break;

		default:
			break;
		}
	}

}
