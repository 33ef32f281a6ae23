// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView (a map renderer, not available): a
// plain View that draws no map. A tap on it reaches BaiduMap's OnMapClickListener as the LatLng
// under the finger, computed through the map's Projection.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.click(new Point((int) event.getX(), (int) event.getY()));
		}
		return true;
	}
}
