/*
 * Value holder set once in the constructor, pairing a message's history id with the path of its
 * local file; BasicChatActivity builds one to start voice playback.
 */
package com.dordatix.chatxmpp.bean;

/**
 * An attachment to play or open: its id (the message's history id) and its local file path.
 */
public class BaseAttachBean {
	private String attachName;
	private String attachLocalPath;

	public BaseAttachBean(String attachName, String attachLocalPath) {
		this.attachName = attachName;
		this.attachLocalPath = attachLocalPath;
	}

	public String getAttachName() {
		return attachName;
	}

	public String getAttachLocalPath() {
		return attachLocalPath;
	}
}
