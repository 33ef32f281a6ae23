// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not available):
// the settings LocationClient reads. Coordinates stay as the platform gives them (no bd09ll shift).
package com.baidu.location;

public class LocationClientOption {

	boolean isNeedAddress;
	boolean openGps;
	int scanSpan;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * The type is ignored here, while the SDK reports fixes in the chosen coordinate system.
	 */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
