/*
 * Shows the guide images in a swipeable pager, and a tap on the last image either starts the
 * first-run flow or simply closes the screen. Unlike the other screens, onCreate does not call
 * initData; it runs only from that tap.
 */
package com.evberia.app.weibo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;

/**
 * 引导页: 第一次使用时看完后进入 InitActivity, 从版本信息再次打开时看完即关闭
 */
public class WelcomeActivity extends MyBaseActivity {
	private static final int[] PAGES = { R.drawable.wel1, R.drawable.wel2, R.drawable.wel3, R.drawable.wel4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
	}

	@Override
	protected void initViews() {
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key, since instantiateItem returns the ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(WelcomeActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				// Only the last page listens for taps; earlier pages can only be swiped.
				if (position == PAGES.length - 1) {
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initData();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages are rebuilt in instantiateItem, so a destroyed page is simply removed from
				// the container.
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 看完引导页
	 */
	@Override
	protected void initData() {
		// The first-run flag is cleared before InitActivity starts, so the next launch no longer
		// treats the user as new; when the flag is already false the screen just closes.
		if (AppApplication.preferenceProvider.getFirstTime()) {
			AppApplication.preferenceProvider.setFirstTime(false);
			startActivity(new Intent(this, InitActivity.class));
		}
		finish();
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
