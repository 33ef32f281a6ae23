/*
 * Holds one attachment's data in ten String fields with plain accessors, and can build an instance
 * from a file on local storage. GetFileInfo first checks that the path exists. It then fills only
 * wjmc, wjlj, wjkj and wjkjxs from the path and the file length, using getNameFromFilepath for the
 * name, and leaves the other six fields null. toString prints five of the fields.
 */
package com.evberia.app.weibo.bean;

import com.evberia.app.weibo.util.StringUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 附件
 * 
 */
public class Attachment implements Serializable {

	private String status ;
	private String aid;
	private String uid;
	private String scsj;
	private String type;
	private String zid;
	private String wjmc;
	private String wjlj;
	private String wjkjxs;
	private String wjkj;
	
	public Attachment() {
	
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScsj() {
		return scsj;
	}

	public void setScsj(String scsj) {
		this.scsj = scsj;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getWjmc() {
		return wjmc;
	}

	public void setWjmc(String wjmc) {
		this.wjmc = wjmc;
	}

	public String getWjlj() {
		return wjlj;
	}

	public void setWjlj(String wjlj) {
		this.wjlj = wjlj;
	}

	public String getWjkjxs() {
		return wjkjxs;
	}

	public void setWjkjxs(String wjkjxs) {
		this.wjkjxs = wjkjxs;
	}

	public String getWjkj() {
		return wjkj;
	}

	public void setWjkj(String wjkj) {
		this.wjkj = wjkj;
	}

	/**
	 * Returns the text after the last '/', so "/sdcard/docs/a.pdf" gives "a.pdf". A path with no
	 * '/' gives an empty string, and a null path throws NullPointerException.
	 */
	public static String getNameFromFilepath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(pos + 1);
		}
		return "";
	}

	/**
	 * 从文件路径获得附件对象
	 * @param filePath 文件路径
	 * @return 文件不存在时返回null
	 */
	public static Attachment GetFileInfo(String filePath) {
		Attachment fileInfo = new Attachment();
		File file = new File(filePath);
		// A missing file yields null rather than a half-filled object, so callers must check the
		// result.
		if (!file.exists()) {
			fileInfo = null;
		} else {
			fileInfo.wjmc = getNameFromFilepath(filePath);
			fileInfo.wjlj = filePath;
			// Both size fields come from File.length(). wjkj is the raw byte count as decimal
			// text, for example "2048", and wjkjxs is that same count passed through
			// StringUtil.getFormatSize.
			fileInfo.wjkj = file.length() + "";
			fileInfo.wjkjxs = StringUtil.getFormatSize(file.length());
		}
		return fileInfo;
	}

	@Override
	public String toString() {
		return "Attachment [zid=" + zid + ", wjmc=" + wjmc + ", wjlj=" + wjlj
				+ ", wjkjxs=" + wjkjxs + ", wjkj=" + wjkj + "]";
	}
}
