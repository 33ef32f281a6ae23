/*
 * Read-only record of one group file. All four values are the strings as received, so wjkj must be
 * parsed before any arithmetic on the size.
 */
package com.evberia.app.weibo.bean;

/**
 * 群组文件（voip_group2/getGroupUpFileList.do 的一项）。字段名即 JSON 键名。
 */
public class FileBean extends BaseBean {

	private String wjmc;	// 文件名称
	private String wjkj;	// 文件大小（字节）
	private String scsj;	// 上传时间
	private String xm;	// 上传者姓名

	public String getWjmc() {
		return wjmc;
	}

	public String getWjkj() {
		return wjkj;
	}

	public String getScsj() {
		return scsj;
	}

	public String getXm() {
		return xm;
	}
}
