/*
 * Builds the five-tab home screen by pairing each fragment class with its title and icon, and lets
 * FragmentTabHost create and swap the fragments inside one container. The remaining MyBaseActivity
 * hooks are empty here.
 */
package com.evberia.app.weibo.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.ui.contact.MainContactFragment;
import com.evberia.app.weibo.ui.inbox.MainInboxFragment;
import com.evberia.app.weibo.ui.other.MainOtherFragment;
import com.evberia.app.weibo.ui.signin.MainSignInFragment;
import com.evberia.app.weibo.ui.work.MainWorkFragment;

/**
 * 主界面: 消息、工作、通讯录、签到、更多 五个标签
 */
public class MainActivity extends MyBaseActivity {
	/**
	 * The three arrays are parallel: index i gives a tab's fragment, title and icon, so they must
	 * keep the same length and order.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { MainInboxFragment.class, MainWorkFragment.class,
			MainContactFragment.class, MainSignInFragment.class, MainOtherFragment.class };
	private static final String[] TAB_TITLES = { "消息", "工作", "通讯录", "签到", "更多" };
	private static final int[] TAB_ICONS = { R.drawable.home_tab0, R.drawable.home_tab1, R.drawable.home_tab2,
			R.drawable.home_tab3, R.drawable.home_tab4 };

	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	protected void initViews() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; R.id.framecontent is where the selected tab's fragment
		// is shown.
		tabHost.setup(this, getSupportFragmentManager(), R.id.framecontent);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			// Inflating with a null parent means layout params from the item's root are not
			// applied.
			View tab = LayoutInflater.from(this).inflate(R.layout.home_tab_item_view, null);
			((ImageView) tab.findViewById(R.id.tab_ic)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.tab_tv)).setText(TAB_TITLES[i]);
			// The title doubles as the tab's tag, so titles must be unique; no arguments Bundle is
			// passed to the fragments.
			tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[i]).setIndicator(tab), TAB_FRAGMENTS[i], null);
		}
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
	}

	@Override
	protected void onRightClick(View v) {
	}

	@Override
	protected void handleMsg(Message msg) {
	}
}
