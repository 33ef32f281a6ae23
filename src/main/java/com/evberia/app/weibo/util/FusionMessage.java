/*
 * Defines int message codes grouped into nested interfaces by family: network errors, VoIP login
 * and call states, chat UI refreshes, and XMPP events. Each family adds small offsets to its own
 * base, so codes from different families cannot collide as long as offsets stay small.
 */
package com.evberia.app.weibo.util;

/**
 * Holds only constants; the nested interfaces are used as namespaces.
 */
public class FusionMessage {

	/**基础错误信息*/
	public interface NormalCallType {
		/**基准值*/
		public static final int BASE = 0x90000000;
		/**
		 * 0x90000000 exceeds Integer.MAX_VALUE, so as an int this base and its codes are negative;
		 * ChatMessageType's 0x80000000 base is negative too, while the VoIP and XMPP bases stay
		 * positive.
		 */
		public static final int NET_ERROR = BASE + 1;
	}
	
	/**VOIP消息*/
	public interface VoipMessage {
		/**
		 * VoIP codes use offsets 1 to 3; a new state should take the next unused offset. In
		 * ChatMessageType, offsets 5 to 7 and 20 to 28 are taken and are not declared in numeric
		 * order, so check every existing entry before adding one.
		 */
		public static final int VOIP_BASE = 0x60000000;
		/**VOIP当前正在登录*/
		public static final int VOIP_LOGINING = VOIP_BASE + 1;
		/**VOIP登录成功*/
		public static final int VOIP_LOGIN_SUCCESS = VOIP_BASE + 2;
		/**VOIP呼叫失败*/
		public static final int VOIP_CALL_FAILED = VOIP_BASE + 3;
	}
	
	/**聊天消息类型*/
	public interface ChatMessageType {
		/** 基值 */
		public static final int BASE = 0x80000000;
		/** 刷新消息列表 */
		public static final int MSGTYPE_MSG_REFRESH = BASE + 20;
		/** 刷新好友信息 */
		public static final int MSGTYPE_FRIEND_INFO_REFRESH = BASE + 21;
		/** 刷新群信息 */
		public static final int MSGTYPE_GROUP_INFO_REFRESH = BASE + 23;
		/** 刷新群成员信息 */
		public static final int MSGTYPE_MEMBER_INFO_REFRESH = BASE + 22;
		/** 刷新媒体索引 */
		public static final int MSGTYPE_MEDIA_INDEX_REFRESH = BASE + 24;
		/** 更新状态 */
		public static final int MSGTYPE_STATUS_REFRESH = BASE + 26;
		/** 声波振幅 */
		public static final int SOUND_AMPLITUDE = BASE + 25;
		/** 语音文件不存在 */
		public static final int MSGTYPE_AUDIOFILE_NOEXIST = BASE + 28;
		/** 语音文件错误 */
		public static final int MSGTYPE_AUDIOFILE_EROOR = BASE + 27;
		/** 显示底部工具栏 */
		public static final int SHOW_BOTTOM_BAR = BASE + 5;
		/** 隐藏底部工具栏 */
		public static final int HIDE_BOTTOM_BAR = BASE + 6;
		/** 录音时间 */
		public static final int RECORD_TIME = BASE + 7;
		
	}
	
	/**Xmpp消息*/
	public interface XmppMessage {
		/**XMPP消息基准值*/
		public static final int XMPP_BASE = 0x70000000;
		/**XMPP登录错误*/
		public static final int XMPP_LOGIN_ERROR = XMPP_BASE + 1;
		/**XMPP登录成功*/
		public static final int XMPP_LOGIN_SUCCESS = XMPP_BASE + 2;
		/**XMPP聊天创建错误*/
		public static final int XMPP_CHAT_CREATE_ERROR = XMPP_BASE + 3;
		/**XMPP聊天内容发送错误*/
		public static final int XMPP_CHAT_SEND_ERROR = XMPP_BASE + 4;
		/**XMPP更新好友状态*/
		public static final int XMPP_PRESENCE_FRIEND_REFRESH = XMPP_BASE + 5;
		/**XMPP更新好友列表*/
		public static final int XMPP_LIST_FRIEND_REFRESH = XMPP_BASE + 6;
		/**XMPP更新好友列表 添加好友*/
		public static final int XMPP_FRIEND_JOIN = XMPP_BASE + 7;
		/**XMPP更新好友列表 删除好友*/
		public static final int XMPP_FRIEND_LEFT = XMPP_BASE + 8;
		
		/**XMPP当前正在登录*/
		public static final int XMPP_LOGINING = XMPP_BASE + 9;
		
		/**XMPP图片上传成功*/
		public static final int XMPP_PIC_UPLOAD_OK = XMPP_BASE + 10;
		/**XMPP图片上传失败*/
		public static final int XMPP_PIC_UPLOAD_ERROR = XMPP_BASE + 11;
		
		/**进入聊天室失败*/
		public static final int XMPP_ENTERCHATROOM_ERROR = XMPP_BASE + 12;
		/**进入聊天室成功*/
		public static final int XMPP_ENTERCHATROOM_SUCCESS = XMPP_BASE + 13;
		
	}

}
