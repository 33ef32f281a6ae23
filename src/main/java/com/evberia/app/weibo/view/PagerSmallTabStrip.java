/*
 * Draws equal-width tab labels and a sliding underline for a ViewPager, reading the pager's scroll
 * position on every draw. It listens for scroll changes anywhere in its view tree, which include
 * the pager's paging, and simply invalidates, so it never uses the pager's page-change listener. A
 * tap picks a tab by its horizontal position and sets the pager's current item.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * ViewPager 上方的小标签条: 点击标签翻到该页, 下划线随页面滚动。
 * 页面的监听器留给调用者(ViewPager 只有一个), 这里靠滚动通知重绘。
 */
public class PagerSmallTabStrip extends View implements ViewTreeObserver.OnScrollChangedListener {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private String[] tabs = new String[0];
	private ViewPager viewPager;

	public PagerSmallTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		linePaint.setColor(Color.parseColor("#1e88e5"));
	}

	public void setTabText(String[] tabs) {
		this.tabs = tabs;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is added on attach and removed on detach, so it lives only as long as the
		// strip is in a window.
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onScrollChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (tabs.length == 0) {
			return;
		}
		float w = getWidth() / (float) tabs.length;
		float page = 0;
		if (viewPager != null && viewPager.getWidth() > 0) {
			// Each page step includes the margin. With a 1080 px pager, no margin and scrollX
			// 1620, page is 1.5.
			page = viewPager.getScrollX() / (float) (viewPager.getWidth() + viewPager.getPageMargin());
		}
		// Halfway between pages rounds up, so at 1.5 the third label is highlighted. In a 900 px
		// strip with three tabs, the underline then runs from 450 to 750.
		int current = Math.round(page);
		// Centres the text vertically: ascent is negative, so subtracting half of descent plus
		// ascent moves the baseline down from the middle.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = 0; i < tabs.length; i++) {
			textPaint.setColor(Color.parseColor(i == current ? "#1e88e5" : "#666666"));
			canvas.drawText(tabs[i], w * i + w / 2f, baseline, textPaint);
		}
		float lineHeight = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(w * page, getHeight() - lineHeight, w * (page + 1), getHeight(), linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && viewPager != null && tabs.length > 0) {
			// With 3 tabs across 900 px, a tap at x 450 gives 1.5, which truncates to tab 1.
			viewPager.setCurrentItem((int) (event.getX() / getWidth() * tabs.length));
		}
		// Always consumes the touch so that the ACTION_UP arrives.
		return true;
	}
}
