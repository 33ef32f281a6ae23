/*
 * Extends Attachment with a completion flag and a factory that fills the same four file fields
 * through Attachment's setters.
 */
package com.evberia.app.weibo.bean;

import com.evberia.app.weibo.util.StringUtil;

import java.io.File;
import java.io.Serializable;

public class NoticeAttachment extends Attachment implements Serializable {
    
	
	/**
	 * Starts true for every new instance, including those built by GetNoticeFileInfo.
	 */
	private boolean isComplete = true;
	
	/**
	 * Static, so it hides Attachment.GetFileInfo rather than overriding it. The class named at the
	 * call decides which version runs, and this one returns a NoticeAttachment typed as
	 * Attachment.
	 */
	public static Attachment GetFileInfo(String filePath) {
		return GetNoticeFileInfo(filePath);
	}
	
	
	public boolean isComplete() {
		return isComplete;
	}


	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}


	public static NoticeAttachment GetNoticeFileInfo(String filePath) {
		NoticeAttachment fileInfo = new NoticeAttachment();
		File file = new File(filePath);
		if (!file.exists()) {
			fileInfo = null;
		} else {
			fileInfo.setWjmc(getNameFromFilepath(filePath));
			fileInfo.setWjlj(filePath);
			fileInfo.setWjkj(file.length() + "");
			fileInfo.setWjkjxs(StringUtil.getFormatSize(file.length()));
		}
		return fileInfo;
	}
}
