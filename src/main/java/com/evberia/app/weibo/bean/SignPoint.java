/*
 * Describes one sign-in point and serves as both a Gson target and an ORMLite row, so each field
 * name is at once a JSON key and, by ORMLite's default, a column name.
 */
package com.evberia.app.weibo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 签到点，由 ORMLite 存在 t_signpoint（PointDBUtils），id 为主键。字段名即 JSON 键名
 * （signin.do 的 sign_point）。
 */
@DatabaseTable(tableName = "t_signpoint")
public class SignPoint extends BaseBean {

	/**
	 * id = true makes this String the primary key; ORMLite does not generate it, so it must be set
	 * before a row is created.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String pointName;	// 签到点名称
	@DatabaseField
	private String addressName;	// 地址
	/**
	 * Coordinates are stored as text columns, not numbers.
	 */
	@DatabaseField
	private String latitude;
	@DatabaseField
	private String longitude;
	/**
	 * Renaming comanyUid would change both the JSON key it reads and its column.
	 */
	@DatabaseField
	private String comanyUid;	// 公司代码
	@DatabaseField
	private String uid;	// 创建人
	@DatabaseField
	private String creatime;	// 创建时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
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

	public String getComanyUid() {
		return comanyUid;
	}

	public void setComanyUid(String comanyUid) {
		this.comanyUid = comanyUid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCreatime() {
		return creatime;
	}

	public void setCreatime(String creatime) {
		this.creatime = creatime;
	}
}
