/*
 * A ListView with a pull-down header that refreshes and a tappable footer that loads more. Touch
 * events drive a four-state header (DONE, PULL, RELEASE, REFRESHING) whose top padding follows the
 * drag; releasing past the header's height calls onRefresh. The caller ends each phase itself:
 * onRefreshComplete collapses the header and onMoreloadComplete resets the footer. While
 * REFRESHING, drags are ignored.
 */
package com.evberia.app.weibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.app.weibo.R;

/**
 * 下拉刷新、点击底部加载更多的列表。自己只加一个头(下拉刷新)和一个尾(加载更多),
 * 两者都不可选, 调用者用 position-1 取数据。点击加载中的尾部即取消加载(onCancel)。
 */
public class MoMoRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	/**
	 * Header states; only REFRESHING shows the spinner and blocks further pulls.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;
	private OnCancelListener cancelListener;

	private View header, footerContainer, headerLoading, footerLoading;
	private TextView headerTitle, footerTitle;
	/**
	 * Measured once in the constructor. A top padding of minus this value keeps the header fully
	 * hidden.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * The Y where the current drag began, or -1 when no drag is being tracked.
	 */
	private int startY = -1;
	/**
	 * True while the footer shows loading; a tap then cancels instead of asking for more.
	 */
	private boolean moreLoading = false;

	public MoMoRefreshListView(Context context) {
		this(context, null);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = LayoutInflater.from(context);
		header = li.inflate(R.layout.common_pull_to_refreshing_header, null);
		headerTitle = (TextView) header.findViewById(R.id.refreshing_header_htv_title);
		headerLoading = header.findViewById(R.id.refreshing_header_iv_loading);
		// Measured before any layout so that its natural height is known for the hiding padding.
		header.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerHeight = header.getMeasuredHeight();
		setHeaderState(DONE, -headerHeight);
		// Added as non-selectable with no data object, which is why adapter items start at list
		// position 1.
		addHeaderView(header, null, false);

		View footer = li.inflate(R.layout.common_pull_to_refresh_footer, null);
		footerContainer = footer.findViewById(R.id.refreshing_footer_layout_container);
		footerTitle = (TextView) footer.findViewById(R.id.refreshing_footer_htv_title);
		footerLoading = footer.findViewById(R.id.refreshing_footer_iv_loading);
		footerContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while loading resets the footer before reporting the cancel. Otherwise the
				// footer switches to loading before onMore runs, so a listener that finishes
				// synchronously is not overwritten.
				if (moreLoading) {
					onMoreloadComplete();
					if (cancelListener != null) {
						cancelListener.onCancel();
					}
				} else if (moreListener != null) {
					onMoreBegin();
					moreListener.onMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnMoreListener(OnMoreListener l) {
		moreListener = l;
	}

	public void setOnCancelListener(OnCancelListener l) {
		cancelListener = l;
	}

	private void setHeaderState(int newState, int paddingTop) {
		state = newState;
		header.setPadding(0, paddingTop, 0, 0);
		headerLoading.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerTitle.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE ? "松开即可刷新" : "下拉可以刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (startY < 0) {
					// A drag is tracked only if it starts with the first item visible. Otherwise
					// startY stays -1 and each later move checks again.
					startY = getFirstVisiblePosition() == 0 ? (int) ev.getY() : -1;
				} else {
					// The header moves by half the finger travel. With a 100 px header, a 150 px
					// drag gives offset 75, state PULL and padding -25; a 250 px drag gives 125,
					// RELEASE and padding 25.
					int offset = ((int) ev.getY() - startY) / 2;
					if (offset > 0) {
						setHeaderState(offset >= headerHeight ? RELEASE : PULL, offset - headerHeight);
					} else if (state != DONE) {
						setHeaderState(DONE, -headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// Lifting in RELEASE starts a refresh; lifting in PULL only collapses the header.
				if (state == RELEASE) {
					onManualRefresh();
				} else if (state == PULL) {
					setHeaderState(DONE, -headerHeight);
				}
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling still works.
		return super.onTouchEvent(ev);
	}

	/** 显示刷新头并回调 onRefresh; 有加载更多监听时尾部重新可用 */
	public void onManualRefresh() {
		setHeaderState(REFRESHING, 0);
		// Shows the footer again after hideMoreload, because a refreshed list may have more items
		// again.
		if (moreListener != null) {
			footerContainer.setVisibility(View.VISIBLE);
		}
		// Scrolls to the top so the open header is visible.
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setHeaderState(DONE, -headerHeight);
	}

	/** 尾部只显示加载中, 不回调 onMore */
	public void onMoreBegin() {
		moreLoading = true;
		footerLoading.setVisibility(View.VISIBLE);
		footerTitle.setText("正在加载...");
	}

	public void onMoreloadComplete() {
		moreLoading = false;
		footerLoading.setVisibility(View.GONE);
		footerTitle.setText("查看更多");
	}

	public void hideMoreload() {
		footerContainer.setVisibility(View.GONE);
	}
}
