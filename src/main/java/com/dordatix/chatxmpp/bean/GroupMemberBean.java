/*
 * Serializable holder for one group member; the fields are package-private, so classes in this
 * package can read or set them without the accessors.
 */
package com.dordatix.chatxmpp.bean;

import java.io.Serializable;

/**
 * 群成员，随 GroupBean 序列化；字段名即 JSON 键名（gmembers 中的一项）。
 */
public class GroupMemberBean implements Serializable {
	String xm;	// 姓名
	String icon;	// 头像文件名
	String xmppUserName;
	String yhid;

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getXmppUserName() {
		return xmppUserName;
	}

	public void setXmppUserName(String xmppUserName) {
		this.xmppUserName = xmppUserName;
	}

	public void setYhid(String yhid) {
		this.yhid = yhid;
	}
}
