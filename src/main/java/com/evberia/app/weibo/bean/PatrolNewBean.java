/*
 * A patrol location record, held in t_patrol until it is reported. It has setters but no getters,
 * so its values are read by field name, both as ORMLite columns and as JSON keys.
 */
package com.evberia.app.weibo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次巡逻定位记录，由 ORMLite 存在 t_patrol 直到上报成功（PatrolDBUtils）。
 * 字段名即上报 JSON 的键名（sign2/addXlSignNew.do）。
 */
@DatabaseTable(tableName = "t_patrol")
public class PatrolNewBean extends BaseBean {

	/**
	 * generatedId means the database assigns id on insert. A new bean keeps 0 until it is stored,
	 * and each saved record gets its own row even when the contents are identical.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String bossId;
	@DatabaseField
	private String bz;
	@DatabaseField
	private String companyCode;
	@DatabaseField
	private String depart;
	@DatabaseField
	private String icon;
	/**
	 * The coordinates are stored as text exactly as set; nothing here converts them to numbers.
	 */
	@DatabaseField
	private String latitude;
	@DatabaseField
	private String longitude;
	@DatabaseField
	private String signAddress;
	/**
	 * Kept as whatever string the caller sets; no format is enforced here.
	 */
	@DatabaseField
	private String signTime;
	@DatabaseField
	private String type;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userUid;

	public void setBossId(String bossId) {
		this.bossId = bossId;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setSignAddress(String signAddress) {
		this.signAddress = signAddress;
	}

	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
}
