/*
 * One contact record. ORMLite annotations map it to columns named after the fields, and it is read
 * and written as JSON by the same field names. dept and superId point to other records, as noted
 * on those fields. All values, including updatetime, are kept as strings without parsing. The
 * credential fields xmpppw, voipid and voippw have setters but no getters here.
 */
package com.evberia.app.weibo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录中的一个人，由 ORMLite 存在 t_contact，uid 为主键。字段名即 Gson 的 JSON 键名
 * （contact.do 的 action_update_user / action_update_userLeader 发送整个对象）。
 */
@DatabaseTable(tableName = "t_contact")
public class ContactBean extends BaseBean {

	/**
	 * id = true makes uid the primary key. ORMLite does not generate it, so it must be set before
	 * the bean is stored.
	 */
	@DatabaseField(id = true)
	private String uid;	// 用户id
	@DatabaseField
	private String yhid;	// 用户号
	@DatabaseField
	private String name;	// 姓名
	@DatabaseField
	private String pinyin;	// 姓名拼音
	@DatabaseField
	private String mobile;	// 手机号
	@DatabaseField
	private String gjdh;	// 固定电话
	@DatabaseField
	private String dept;	// 所属部门（部门的 lxid）
	@DatabaseField
	private String title;	// 职务
	@DatabaseField
	private String sex;	// 性别
	@DatabaseField
	private String icon;	// 头像文件名
	@DatabaseField
	private String xmppid;
	/**
	 * Stored and serialized like the other fields, but it can only be written through this class.
	 */
	@DatabaseField
	private String xmpppw;
	@DatabaseField
	private String voipid;
	@DatabaseField
	private String voippw;
	@DatabaseField
	private String superId;	// 上级的 yhid
	@DatabaseField
	private String updatetime;	// 更新时间

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getYhid() {
		return yhid;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGjdh() {
		return gjdh;
	}

	public void setGjdh(String gjdh) {
		this.gjdh = gjdh;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getXmppid() {
		return xmppid;
	}

	public void setXmppid(String xmppid) {
		this.xmppid = xmppid;
	}

	public void setXmpppw(String xmpppw) {
		this.xmpppw = xmpppw;
	}

	public void setVoipid(String voipid) {
		this.voipid = voipid;
	}

	public void setVoippw(String voippw) {
		this.voippw = voippw;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
