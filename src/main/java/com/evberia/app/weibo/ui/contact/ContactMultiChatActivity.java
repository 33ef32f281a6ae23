/*
 * Group chat screen built on MultiChatActivity that copies each outgoing message into the local
 * inbox table, so the table holds the latest text or media label for this session. inboxdb is
 * created in onCreate, which also zeroes the session's unread count, and is released in onDestroy,
 * so send and sendMediaMsg rely on running between the two. The title-bar right button opens
 * ContactGroupDetailActivity with mGroupBean, and its result either closes this screen or renames
 * the title.
 */
package com.evberia.app.weibo.ui.contact;

import android.content.Intent;
import android.os.Bundle;

import com.dordatix.chatxmpp.MultiChatActivity;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.StringUtil;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.bean.InboxBean;
import com.evberia.app.weibo.db.InboxDBUtils;
import com.evberia.app.weibo.util.DateUtil;

public class ContactMultiChatActivity extends MultiChatActivity {
	private InboxDBUtils inboxdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (inboxdb == null) {
			inboxdb = new InboxDBUtils(context);
		}
		// Opening the chat resets the stored unread count for this session.
		inboxdb.clearUnreadBySessionid(sessionid);
		showRightButton();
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

		// The inbox row mirrors the message just sent: own uid and name as sender, unread count 0
		// because the user wrote it, and the group's name and gversion taken from mGroupBean.
		InboxBean bean = new InboxBean();
		bean.setContent(textCnt);
		bean.setSessionid(sessionid);
		bean.setType("3");
		bean.setTitle(mGroupBean.getGname());
		bean.setSenderid(AppApplication.preferenceProvider.getUid());
		bean.setSendername(AppApplication.preferenceProvider.getUsername());
		bean.setIconurl("");
		bean.setGversion(mGroupBean.getGversion());
		bean.setSendorreceive("0");
		bean.setTime(DateUtil.getCurrentDateString());
		bean.setUnreadnum(0);
		inboxdb.inboxCreateUpdate(bean);
	}

	@Override
	public void sendMediaMsg(String textCnt, String localfilepath,
			MessageModel media) {
		super.sendMediaMsg(textCnt, localfilepath, media);
		// Media rows store a fixed label instead of text: msgtype "1" gives the voice label and
		// "2" the picture label, while any other type leaves content unset. The local file path
		// goes into attach, and gversion is -1 rather than the group's.
		InboxBean bean = new InboxBean();
		if ("1".equals(media.getMsgtype())) {
			bean.setContent("发送语音");
		} else if ("2".equals(media.getMsgtype())) {
			bean.setContent("发送图片");
		}

		bean.setSessionid(sessionid);
		bean.setType("3");
		bean.setTitle(mGroupBean.getGname());
		bean.setSenderid(AppApplication.preferenceProvider.getUid());
		bean.setSendername(AppApplication.preferenceProvider.getUsername());
		bean.setIconurl("");
		bean.setGversion(-1);
		bean.setSendorreceive("0");
		bean.setTime(DateUtil.getCurrentDateString());
		bean.setUnreadnum(0);
		bean.setAttach(localfilepath);
		inboxdb.inboxCreateUpdate(bean);
	}

	@Override
	public void onRightButtonClick() {
		Intent intentdetail = new Intent(context,
				ContactGroupDetailActivity.class);
		intentdetail.putExtra("groupbean", mGroupBean);
		// 1314 is the request code that onActivityResult checks; the detail screen answers with
		// 1413 or 1513.
		startActivityForResult(intentdetail, 1314);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1314) {
			if (resultCode == 1413) {//退出群
				showCustomToast(data.getStringExtra("info"));
				finish();
			} else if (resultCode == 1513) {//返回群详情
				if (data != null) {
					String newtitle = data.getStringExtra("gname");
					// A missing or empty gname keeps the current title.
					if (!StringUtil.isNullOrEmpty(newtitle)) {
						setTitle(newtitle);
					}
				}
			}
		}
	}

}
