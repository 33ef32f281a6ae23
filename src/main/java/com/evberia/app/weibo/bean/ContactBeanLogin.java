/*
 * Read-only data for the logged-in user. There are no setters, so the values come in through
 * deserialization by field name and the rest of the code can only read them.
 */
package com.evberia.app.weibo.bean;

/**
 * 登录返回的 "user" 对象（loginpw.do / loginsms.do），字段名即 JSON 键名。
 */
public class ContactBeanLogin extends BaseBean {

	private String username;
	private String uid;
	private String mobile;
	private String superId;
	private String icon;
	private String yhid;
	private String xmppUserName;
	private String xmppPassword;

	public String getUsername() {
		return username;
	}

	public String getUid() {
		return uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSuperId() {
		return superId;
	}

	public String getIcon() {
		return icon;
	}

	public String getYhid() {
		return yhid;
	}

	public String getXmppUserName() {
		return xmppUserName;
	}

	public String getXmppPassword() {
		return xmppPassword;
	}
}
