/*
 * One-to-one chat screen built on SingleChatActivity that writes each outgoing message to the
 * inbox table keyed by fid, with type "2", the friend's nickname as title and faceurl as icon.
 * inboxdb lives from onCreate, where the unread count for fid is cleared, to onDestroy, so sends
 * must fall between the two.
 */
package com.evberia.app.weibo.ui.contact;

import android.os.Bundle;

import com.dordatix.chatxmpp.SingleChatActivity;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.util.DateUtil;

public class ContactSingleChatActivity extends SingleChatActivity {
	private InboxDBUtils inboxdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (inboxdb == null) {
			inboxdb = new InboxDBUtils(context);
		}
		inboxdb.clearUnreadBySessionid(fid);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inboxdb != null) {
			inboxdb.release();
			inboxdb = null;
		}

	}

	@Override
	public void send(String textCnt) {
		super.send(textCnt);

		InboxBean bean = new InboxBean();
		bean.setContent(textCnt);
		bean.setSessionid(fid);
		bean.setType("2");
		bean.setTitle(mFriendNickName);
		bean.setSenderid(AppApplication.preferenceProvider.getUid());
		bean.setSendername(AppApplication.preferenceProvider.getUsername());
		bean.setIconurl(faceurl);
		// gversion is -1 for both text and media rows here.
		bean.setGversion(-1);
		bean.setSendorreceive("0");
		bean.setTime(DateUtil.getCurrentDateString());
		// Unread count is 0 because the row records the user's own message.
		bean.setUnreadnum(0);
		inboxdb.inboxCreateUpdate(bean);
	}

	@Override
	public void sendMediaMsg(String textCnt, String localfilepath,
			MessageModel media) {
		super.sendMediaMsg(textCnt, localfilepath, media);

		InboxBean bean = new InboxBean();
		// Media rows store a fixed label instead of text: msgtype "1" gives the voice label and
		// "2" the picture label, while other types leave content unset. The local file path is
		// kept in attach.
		if ("1".equals(media.getMsgtype())) {
			bean.setContent("发送语音");
		} else if ("2".equals(media.getMsgtype())) {
			bean.setContent("发送图片");
		}

		bean.setSessionid(fid);
		bean.setType("2");
		bean.setTitle(mFriendNickName);
		bean.setSenderid(AppApplication.preferenceProvider.getUid());
		bean.setSendername(AppApplication.preferenceProvider.getUsername());
		bean.setIconurl(faceurl);
		bean.setGversion(-1);
		bean.setSendorreceive("0");
		bean.setTime(DateUtil.getCurrentDateString());
		bean.setUnreadnum(0);
		bean.setAttach(localfilepath);
		inboxdb.inboxCreateUpdate(bean);
	}
}
