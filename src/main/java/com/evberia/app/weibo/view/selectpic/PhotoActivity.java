/*
 * Pages through the shared pictures full-screen and lets the user delete some. All edits go to
 * private copies of Bimp's lists, so leaving by exit discards them, while confirm replaces Bimp's
 * lists and count with the copies.
 */
package com.evberia.app.weibo.view.selectpic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evberia.app.weibo.R;

import java.util.ArrayList;

/**
 * 浏览 Bimp 中的图片; 可删除其中的图片, "确定"后写回 Bimp。
 * extra "isShowIcon" 为 false 时只浏览, 不显示按钮。
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	private ViewPager pager;
	private ArrayList<Bitmap> bmp = new ArrayList<Bitmap>();
	private ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectpic_photo);
		// The activity works on copies, not the shared lists, so nothing reaches Bimp until
		// confirm.
		bmp.addAll(Bimp.bmp);
		paths.addAll(Bimp.paths);
		if (!getIntent().getBooleanExtra("isShowIcon", true)) {
			findViewById(R.id.photo_relativeLayout).setVisibility(View.GONE);
		}
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return bmp.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PhotoActivity.this);
				iv.setImageBitmap(bmp.get(position));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page after
				// notifyDataSetChanged, so a deleted picture does not stay on screen.
				return POSITION_NONE;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			if (bmp.size() > 0) {
				// The same index is removed from both lists to keep pictures and paths aligned.
				int i = pager.getCurrentItem();
				bmp.remove(i);
				paths.remove(i);
				pager.getAdapter().notifyDataSetChanged();
			}
			break;
		case R.id.photo_bt_enter:
			Bimp.bmp.clear();
			Bimp.bmp.addAll(bmp);
			Bimp.paths.clear();
			Bimp.paths.addAll(paths);
			// max becomes the new picture count.
			Bimp.max = bmp.size();
			finish();
			break;
		// The exit button, and any other view routed here, closes the screen without writing back.
		default:
			finish();
			break;
		}
	}
}
