// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (a map renderer, not available): a
// plain layout that draws no map. It shows BaiduMap's info window, its bottom centre at the window's
// point, and a tap elsewhere reaches BaiduMap's OnMapClickListener as the LatLng under the finger,
// computed through the map's Projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private InfoWindow infoWindow;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The real view frees its native map here; this one holds none. */
	public void onDestroy() {
	}

	void show(InfoWindow window) {
		removeAllViews();
		infoWindow = window;
		if (window != null) {
			window.view.setOnClickListener(window.listener == null ? null : v -> window.listener.onInfoWindowClick());
			addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (infoWindow != null) {
			Point p = map.getProjection().toScreenLocation(infoWindow.position);
			int width = infoWindow.view.getMeasuredWidth();
			infoWindow.view.layout(p.x - width / 2, p.y - infoWindow.view.getMeasuredHeight(), p.x + width / 2, p.y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any lift counts as a tap, even at the end of a drag, which the SDK's map uses to pan
		// instead.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.click(new Point((int) event.getX(), (int) event.getY()));
		}
		return true;
	}
}
