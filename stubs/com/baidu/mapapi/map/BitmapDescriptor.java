// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (not available): names a
// marker image by its resource id; nothing is decoded, so recycle() has nothing to free.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
	}
}
