/*
 * Defines integer codes in four groups, each counting up from its own base, so that no code value
 * appears in two groups. 0x80000000 and 0x90000000 are beyond Integer.MAX_VALUE, which makes them
 * negative as int, so every ChatMessageType and NormalCallType code is a negative number.
 */
package com.dordatix.chatxmpp.db;

public class FusionMessage {

	public interface ChatMessageType{
		/**
		 * Equal to Integer.MIN_VALUE; the small offsets below keep the values negative, for
		 * example BASE+25 is 0x80000019.
		 */
		public final static int BASE=0x80000000;
		public final static int SOUND_AMPLITUDE=BASE+25;
		public final static int MSGTYPE_MEDIA_INDEX_REFRESH=BASE+24;
		public final static int MSGTYPE_STATUS_REFRESH=BASE+26;
		public final static int MSGTYPE_AUDIOFILE_EROOR=BASE+27;
		public final static int MSGTYPE_AUDIOFILE_NOEXIST=BASE+28;
		public static final int SHOW_BOTTOM_BAR=BASE+5;
		public static final int HIDE_BOTTOM_BAR=BASE+6;
		public static final int MSGTYPE_MSG_REFRESH=BASE+20;
		public static final int MSGTYPE_FRIEND_INFO_REFRESH=BASE+21;
		public static final int MSGTYPE_GROUP_INFO_REFRESH=BASE+23;
		public static final int MSGTYPE_MEMBER_INFO_REFRESH=BASE+22;
		public final static int RECORD_TIME=BASE+7;
	}
	public interface XmppMessage{
		/**
		 * Codes in this group are the base plus 1 through 0xD, written as literals rather than
		 * offsets and not in numeric order.
		 */
		public static final int XMPP_BASE = 0x70000000;
		public static final int XMPP_LOGIN_ERROR = 0x70000001;
		public static final int XMPP_LOGIN_SUCCESS = 0x70000002;
		public static final int XMPP_CHAT_CREATE_ERROR = 0x70000003;
		public static final int XMPP_CHAT_SEND_ERROR = 0x70000004;
		public static final int XMPP_LIST_FRIEND_REFRESH=0x70000006;
		public static final int XMPP_PRESENCE_FRIEND_REFRESH=0x70000005;
		public static final int XMPP_FRIEND_JOIN =0x70000007;
		public static final int XMPP_FRIEND_LEFT =0x70000008;
		public static final int XMPP_LOGINING = 0x70000009;
		public static final int XMPP_PIC_UPLOAD_OK = 0x7000000A;
		public static final int XMPP_PIC_UPLOAD_ERROR = 0x7000000B;
		public static final int XMPP_ENTERCHATROOM_ERROR = 0x7000000C;
		public static final int XMPP_ENTERCHATROOM_SUCCESS = 0x7000000D;
	}
	public interface VoipMessage{
		public static final int VOIP_BASE = 0x60000000;
		public static final int VOIP_LOGINING = 0x60000001;
		public static final int VOIP_LOGIN_SUCCESS = 0x60000002;
		public static final int VOIP_CALL_FAILED = 0x60000003;
	}
	public interface NormalCallType{
		public final static int BASE=0x90000000;
		public final static int NET_ERROR=BASE+1;
	}
}
