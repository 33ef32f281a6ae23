// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (a map renderer, not available):
// keeps the map's centre and zoom for its Projection and passes MapView taps to the click
// listener; its info window is shown by the MapView. Nothing else is drawn, so location data and
// overlays are taken and not shown.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapClickListener {

		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView view;
	private LatLng center = new LatLng(0, 0);
	private float zoom = 12;
	private OnMapClickListener clickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		view.requestLayout();
	}

	/**
	 * Jumps to the new status at once, where the SDK animates the change.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(center, zoom, view.getWidth(), view.getHeight());
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	void click(Point point) {
		if (clickListener != null) {
			clickListener.onMapClick(getProjection().fromScreenLocation(point));
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/**
	 * Keeps and draws nothing, unlike the SDK, which draws the overlay and returns it.
	 */
	public void addOverlay(OverlayOptions options) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		view.show(infoWindow);
	}

	public void hideInfoWindow() {
		view.show(null);
	}

	/** Removes the overlays and the info window. */
	public void clear() {
		view.show(null);
	}
}
