/*
 * Contract for the chat work the screens call: the XMPP service, one-to-one (1V1) and group (1VN)
 * message lists and data observers, sending text, media and SMS, read state, deletion and
 * forwarding, and face, name and storage-path lookups. As an ILogic it also takes the handlers the
 * screens add. Message lists come back as BaseMsgCursorWrapper, so a screen can limit them to the
 * newest rows with setCount.
 */
package com.dordatix.chatxmpp.logic;

import android.graphics.drawable.Drawable;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.ui.BaseMsgCursorWrapper;
import com.dordatix.chatxmpp.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * IM业务接口，由ImLogic实现
 */
public interface IImLogic extends ILogic {
	void startXmppService();

	void stopXmppService();

	void register1V1DataObserver(String sessionid);

	void unregister1V1DataObserver(String friendUserID);

	BaseMsgCursorWrapper get1V1MsgList(String groupid, String groupcreator);

	BaseMsgCursorWrapper getGroupMsgList(String groupid, String groupcreator);

	BaseMsgCursorWrapper get1V1MsgList(String sessionid);

	void send1V1Message(String toxmpp, String mobile, String nickname, String immessage);

	void send1V1MessageInGroupChat(String groupid, String groupcreator, ArrayList<String> toxmpp, String immessage);

	void send1V1MessageInGroupChat2(String groupid, ArrayList<String> toxmpp, String immessage_json_withprex, int modelmessagetype);

	void send1V1Message(String xmppid, String localpath, MessageModel mediaIndex);

	void send1V1MessageInGroupChat(String groupid, ArrayList<String> toxmpps, String textContent, MessageModel msgModel);

	List<String> get1V1UnreadAudioMsgIds(String friendUserId);

	Drawable getFace(String path, String picname);

	/**
	 * BasicChatActivity calls this with two empty strings to get the face for its own messages.
	 */
	Drawable getMyFace(String path, String picname);

	String getMyNickName();

	void setAll1V1MsgAsReaded(String friendUserId);

	void set1V1MsgAsReaded(MessageModel msg);

	void resend1V1Message(MessageModel msg);

	void clear1V1Message(String friendUserID);

	void delete1V1Message(String msgId);

	void transfer1V1Message(String msgId, ArrayList<String> friendUserIds);

	String getAudioFilePath();

	/**
	 * BasicChatActivity passes null here to get the file that a picked gallery image is copied to.
	 */
	String getImageFilePath(UriUtil.FromType fromType);

	boolean sdCardExist();

	void register1VNDataObserver(String groupID);

	void unregister1VNDataObserver(String groupID);

	BaseMsgCursorWrapper get1VNMsgList(String groupId);

	void send1VNMessage(String toroomid, String immessage_json);

	void sendMultiGroupChatMessage(String muid, GroupBean mGroupBean, String txtcontent);

	void send1VNMessage(String uid, String toroomid, String textContent, String localpath, MessageModel mediaIndex);

	List<String> get1VNUnreadAudioMsgIds(String groupId);

	void setAll1VNMsgAsReaded(String groupId);

	void set1VNMsgAsReaded(MessageModel msg);

	void sendServerSmsAndNoInsertHistory(String textCnt, String mobile);

	void sendServerSMSAndInsertHistory(String textCnt, String mobile, String fid, int gversion);
}
