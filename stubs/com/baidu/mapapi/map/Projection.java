// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection (not available): converts between
// LatLng and MapView pixels with the Web Mercator projection (256-pixel world at zoom 0), the map's
// centre in the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final LatLng center;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(LatLng center, float zoom, int width, int height) {
		this.center = center;
		this.worldSize = 256 * Math.pow(2, zoom);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round((x(point.longitude) - x(center.longitude)) * worldSize + width / 2.0),
				(int) Math.round((y(point.latitude) - y(center.latitude)) * worldSize + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = x(center.longitude) + (point.x - width / 2.0) / worldSize;
		double y = y(center.latitude) + (point.y - height / 2.0) / worldSize;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
