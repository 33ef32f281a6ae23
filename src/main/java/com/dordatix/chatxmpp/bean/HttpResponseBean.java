/*
 * Holds just the code string, written through its setter.
 */
package com.dordatix.chatxmpp.bean;

/**
 * Reply of the server's JSON interfaces (HttpUtil): the result code.
 */
public class HttpResponseBean {
	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
