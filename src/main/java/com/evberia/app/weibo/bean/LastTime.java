/*
 * Holds six last-time values as Strings with getters and setters, grouped by the existing comments
 * into follow, forward, @ and comment entries. It neither extends BaseBean nor implements
 * Serializable and has no ORMLite annotations. toString prints all six in declaration order.
 */
package com.evberia.app.weibo.bean;

public class LastTime{
	//关注
	private String lastTime11;
	private String lastTime12;
	//转发
	private String lastTime13;
	//@
	private String lastTime21;
	private String lastTime22;
	//评论
	private String lastTime31;
	
	public String getLastTime11() {
		return lastTime11;
	}
	public void setLastTime11(String lastTime11) {
		this.lastTime11 = lastTime11;
	}
	public String getLastTime12() {
		return lastTime12;
	}
	public void setLastTime12(String lastTime12) {
		this.lastTime12 = lastTime12;
	}
	public String getLastTime13() {
		return lastTime13;
	}
	public void setLastTime13(String lastTime13) {
		this.lastTime13 = lastTime13;
	}
	public String getLastTime21() {
		return lastTime21;
	}
	public void setLastTime21(String lastTime21) {
		this.lastTime21 = lastTime21;
	}
	public String getLastTime22() {
		return lastTime22;
	}
	public void setLastTime22(String lastTime22) {
		this.lastTime22 = lastTime22;
	}
	public String getLastTime31() {
		return lastTime31;
	}
	public void setLastTime31(String lastTime31) {
		this.lastTime31 = lastTime31;
	}
	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "LastTime [lastTime11=" + lastTime11 + ", lastTime12="
				+ lastTime12 + ", lastTime13=" + lastTime13 + ", lastTime21="
				+ lastTime21 + ", lastTime22=" + lastTime22 + ", lastTime31="
				+ lastTime31 + "]";
	}
	
	
	
	

}
