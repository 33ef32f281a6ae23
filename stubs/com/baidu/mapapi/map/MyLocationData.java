// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationData (not available): the device
// position handed to BaiduMap, made with its Builder.
package com.baidu.mapapi.map;

public class MyLocationData {

	public static class Builder {

		private final MyLocationData data = new MyLocationData();

		public Builder accuracy(float accuracy) {
			data.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			data.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			data.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			data.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return data;
		}
	}

	float accuracy;
	float direction;
	double latitude;
	double longitude;
}
