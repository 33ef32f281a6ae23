/*
 * A plain Gson-filled record of one sign-in: who signed, when, where, how far from which point,
 * and with what remark.
 */
package com.evberia.app.weibo.bean;

/**
 * 一条签到记录（signHistoryAddNew.do 的 sign_history_query_new）。字段名即 JSON 键名。
 */
public class SignHistoryNew extends BaseBean {

	/**
	 * Every value is a String, coordinates and distance included, so callers must parse them
	 * before comparing or computing with them.
	 */
	private String userUid;
	private String userName;
	private String bz;	// 备注
	private String signTime;	// yyyy-MM-dd HH:mm:ss
	private String latitude;
	private String longitude;
	private String signAddress;
	private String distance;	// 与签到点的距离（米）
	private String pointName;

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * bz has a getter but no setter, so its value comes from the JSON reply, not from callers.
	 */
	public String getBz() {
		return bz;
	}

	public String getSignTime() {
		return signTime;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getSignAddress() {
		return signAddress;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
}
