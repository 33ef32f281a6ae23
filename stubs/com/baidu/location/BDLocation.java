// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not available): one fix,
// made by LocationClient from a platform android.location.Location and, when one was found, the
// android.location.Address for it; without an address the address fields stay null.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String time;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	public BDLocation() {
	}

	BDLocation(Location fix, Address address) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		radius = fix.getAccuracy();
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix.getTime()));
		if (address != null) {
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			street = address.getThoroughfare();
			streetNumber = address.getSubThoroughfare();
			if (address.getMaxAddressLineIndex() >= 0) {
				addrStr = address.getAddressLine(0);
			} else {
				StringBuilder text = new StringBuilder();
				for (String part : new String[] { province, city, district, street, streetNumber }) {
					text.append(part == null ? "" : part);
				}
				addrStr = text.toString();
			}
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
