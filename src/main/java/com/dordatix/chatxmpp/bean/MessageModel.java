/*
 * Models one chat message as it is kept in the history table: each instance field shares its name
 * with a column there, and ContactHistoryDBHelper copies values between the two. Type, status and
 * direction are held as digit strings from the constants below and compared with equals.
 * getLocalAttachPath turns the remote attachment address into a path under the current XMPP
 * account's local storage, choosing the directory by message type.
 */
package com.dordatix.chatxmpp.bean;

import com.dordatix.chatxmpp.AppApplication;
import com.dordatix.chatxmpp.util.StringUtil;
import com.dordatix.chatxmpp.util.UriUtil;

import java.io.Serializable;

/**
 * 消息实体类
 */
public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Each code is matched with String.equals, so a value must be the exact digit string, for
	 * example "2" for an image; the history table stores this field in an INTEGER column.
	 */
	public static final String MESSAGE_TYPE_TXT = "0";//文本消息
	public static final String MESSAGE_TYPE_VOICE = "1";//音频消息
	public static final String MESSAGE_TYPE_IMG = "2";//图片消息
	public static final String MESSAGE_TYPE_DIAL = "3";//拨号消息
	public static final String MESSAGE_TYPE_LOCATION = "4";//位置消息
	public static final String MESSAGE_TYPE_VEDIO = "5";//视频消息
	public static final String MESSAGE_TYPE_VOIP = "6";//VOIP消息
	public static final String MESSAGE_TYPE_SMS = "7";//SMS消息
	public static final String MESSAGE_TYPE_FILE = "8";//文件消息

	private String msgtype;//消息的类型


	/**
	 * 消息的状态：正异常，发送，接受，已读，未读，未发送，未接收，被黑名单拒绝接收
	 */
	public static final String MESSAGE_STATUS_NORMAL = "0";//消息状态正常
	public static final String MESSAGE_STATUS_SENDING = "1";//消息正在发送
	public static final String MESSAGE_STATUS_SENDED = "2";//消息已经发送成功
	public static final String MESSAGE_STATUS_FAILED = "3";//消息发送失败
	public static final String MESSAGE_STATUS_RECEIVED = "4";//消息已经被对方接收
	public static final String MESSAGE_STATUS_BLOCK = "5";//消息被拒绝
	/**
	 * TextItem checks this code on received messages to mark them read, and getUnreadCountByUid
	 * and queryUnreadAudio count or select rows whose status equals it.
	 */
	public static final String MESSAGE_STATUS_UNREAD= "6";//消息没有阅读（重要）
	public static final String MESSAGE_STATUS_BLOCK_RECEIVE = "7";//消息被拒绝接收

	/**
	 * insertHistory compares against the send code to decide whether the stored session title is
	 * the user's own name or this message's sessiontitle.
	 */
	public static final String MESSAGE_SENDORRECEIVE_SEND = "0";//我发出去的消息
	public static final String MESSAGE_SENDORRECEIVE_RECEIVE = "1";//别人发给我的消息

	private String status;//消息的阅读状态

	private String sendorrec;//发出去的还是接受到的消息


	private String sendername;//发送者
	private String historyid;//消息的id
	private String sessionid;//群聊，此表示昵称id，单聊，此为表示uid
	private String sessiontitle;//群聊为群昵称，单聊为用户的昵称
	private String sender;//消息的发送者
	private String time;//消息的时间
	private String content;//消息的内容

	private String attachment;//附件的地址
	/**
	 * Saved in the attachmentsize column, whose constant in ContactHistoryDBHelper is
	 * HISTORY_PLAYTIME.
	 */
	private String attachmentsize;//音频时，此属性表示录音的时间

	private String gversion;//接受到的消息的群的版本号

	public String getSendorrec() {
		return sendorrec;
	}

	public void setSendorrec(String sendorrec) {
		this.sendorrec = sendorrec;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getHistoryid() {
		return historyid;
	}

	public void setHistoryid(String historyid) {
		this.historyid = historyid;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getSessiontitle() {
		return sessiontitle;
	}

	public void setSessiontitle(String sessiontitle) {
		this.sessiontitle = sessiontitle;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAttachmentsize() {
		return attachmentsize;
	}

	public void setAttachmentsize(String attachmentsize) {
		this.attachmentsize = attachmentsize;
	}

	public String getGversion() {
		return gversion;
	}

	public void setGversion(String gversion) {
		this.gversion = gversion;
	}

	/**
	 * Returns null when StringUtil reports the attachment as null or empty, or when the type is
	 * not image, voice or file. A non-empty attachment requires a non-null msgtype, because equals
	 * is called on it. For example, an image message with attachment a/b/pic_1r.jpg gives the
	 * image directory string followed directly by pic_1r.jpg.
	 */
	public String getLocalAttachPath() {
		//按消息类型拼出附件在本地存储目录下的路径，文件名取附件地址的最后一段
		String localattachmenturl = null;
		String attchmentxmppurl = this.getAttachment();

		if(!(StringUtil.isNullOrEmpty(attchmentxmppurl))){
			///xxx/xxx/xxx_xxxr.jpg

			if(this.getMsgtype().equals(MessageModel.MESSAGE_TYPE_IMG)){
				// The file name is the last element of split("/"). Because split drops trailing
				// empty strings, an address ending in a slash yields the segment before that
				// slash, and an address with no slash is used whole.
				localattachmenturl = UriUtil.getLocalStorageDir(AppApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.IMAGE) + attchmentxmppurl.split("/")[attchmentxmppurl.split("/").length - 1];;
			}else if(this.getMsgtype().equals(MessageModel.MESSAGE_TYPE_VOICE)){
				localattachmenturl = UriUtil.getLocalStorageDir(AppApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.VOICE)+ attchmentxmppurl.split("/")[attchmentxmppurl.split("/").length - 1];;
			}else if(this.getMsgtype().equals(MessageModel.MESSAGE_TYPE_FILE)){
				localattachmenturl = UriUtil.getLocalStorageDir(AppApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.DOWNLOAD)+ attchmentxmppurl.split("/")[attchmentxmppurl.split("/").length - 1];;
			}
		}

		return localattachmenturl;

	}




}
