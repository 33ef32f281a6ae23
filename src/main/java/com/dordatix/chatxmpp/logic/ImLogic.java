/*
 * Implements the app's instant-messaging operations on top of an XMPP connection, local history
 * and recent-contact tables, and an HTTP group-chat endpoint. Every send path first builds a
 * MessageModel and writes a history row and a recent entry. It then delivers the message, by XMPP
 * chats to one or more JIDs or by an HTTP POST, and afterwards rewrites the stored row's status to
 * "2" or "3" depending on the outcome. Media sends upload the file on a background thread before
 * that delivery step. One-to-one XMPP sends share BaseApplication.msgCache, keyed by packet id,
 * with a repeating alarm broadcast that checks for missing receipts. Content-observer callbacks on
 * the registered message URI become MSGTYPE_MSG_REFRESH messages to the UI handler.
 */
package com.dordatix.chatxmpp.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.GroupBean;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.db.ContactRecentDBHelper;
import com.dordatix.chatxmpp.db.FusionMessage.ChatMessageType;
import com.dordatix.chatxmpp.db.FusionMessage.XmppMessage;
import com.dordatix.chatxmpp.db.MyContentProvider;
import com.dordatix.chatxmpp.push.XmppTool;
import com.dordatix.chatxmpp.ui.BaseMsgCursorWrapper;
import com.dordatix.chatxmpp.ui.MsgCursorWrapper;
import com.dordatix.chatxmpp.util.Common;
import com.dordatix.chatxmpp.util.ContactUtils;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.FileUtil;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.GsonUtil;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.PicturesUtils;
import com.dordatix.chatxmpp.util.StringUtil;
import com.dordatix.chatxmpp.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * IM业务的具体实现
 * 
 */
public class ImLogic extends BaseLogic implements IImLogic {
	// chat缓存，避免重复创建产生大量的ChatManagerListener()
	private Map<String, Chat> chatCache = null;
	private int ChatCacheSize = 5;
	private static final String TAG = "ImLogic";

	/**
	 * The stored context is used for the database helpers, the XMPP connection, system services
	 * and resources, so it must stay valid for the life of this object.
	 */
	public ImLogic(Context pcontext) {
		super();
		this.mContext = pcontext;
		chatCache = new HashMap<String, Chat>();
	}

	private Context mContext = null;
	/**
	 * These are the URIs that onChangeByUri compares against. register1V1DataObserver sets the
	 * first one, and each unregister method resets its URI to null, so a null field matches no
	 * change.
	 */
	private Uri m1V1MsgUri, m1VNMsgUri;

	/**
	 * A new Chat is built through the connection's chat manager on every call, with no listener
	 * attached. Callers pass a full JID, a bare id with the account suffix appended.
	 */
	public Chat getChatByJid(String toxmpp) {
		return XmppTool.getConnection(mContext).getChatManager().createChat(toxmpp, null);
	}

	@Override
	public void startXmppService() {
		Logger.v(TAG, "startXmppService()");
	}

	@Override
	public void stopXmppService() {
		Logger.v(TAG, "stopXmppService()");
	}

	@Override
	public void register1V1DataObserver(String sessionid) {
		// The observed URI is MESSAGE_URI with the session id appended as a path segment; for
		// example, session "alice" gives MESSAGE_URI/alice.
		m1V1MsgUri = Uri.withAppendedPath(MyContentProvider.MESSAGE_URI, sessionid);
		registerObserver(m1V1MsgUri);
	}

	@Override
	protected void onChangeByUri(boolean selfChange, Uri uri) {
		super.onChangeByUri(selfChange, uri);
		Logger.d(TAG, "data changed=" + uri);
		// Matching is by exact URI equality, and uri.equals(null) is false, so a field that was
		// never set matches nothing.
		if (uri.equals(m1V1MsgUri)) {
			Logger.i(TAG, "收到数据库变化回调 onChangeByUri 1v1发送ChatMessageType.MSGTYPE_MSG_REFRESH to UI");
			sendEmptyMessage(ChatMessageType.MSGTYPE_MSG_REFRESH);
		} else if (uri.equals(m1VNMsgUri)) {
			Logger.i(TAG, "收到数据库变化回调 onChangeByUri 1vn发送ChatMessageType.MSGTYPE_MSG_REFRESH to UI");
			sendEmptyMessage(ChatMessageType.MSGTYPE_MSG_REFRESH);
		} else {
			// Any other URI is only logged, and the UI gets no refresh.
			Logger.i(TAG, "收到数据库变化回调 onChangeByUri sendEmptyMessage MSGTYPE_MSG_REFRESH to UI *****");
		}
	}

	@Override
	public void unregister1V1DataObserver(String friendUserID) {
		// The argument is ignored, and whichever URI the last register call stored is the one
		// removed.
		unRegisterObserver(m1V1MsgUri);
		m1V1MsgUri = null;
	}

	@Override
	public BaseMsgCursorWrapper get1V1MsgList(String groupid, String groupcreator) {
		// The account id is read from default shared preferences under "xmpp_userid", falling back
		// to "", and the rows are filtered by group id and creator.
		BaseMsgCursorWrapper cursor = new MsgCursorWrapper(
				ContactHistoryDBHelper.getInstance(mContext).queryAllByGroupIdWithCursor(
						PreferenceManager.getDefaultSharedPreferences(mContext).getString("xmpp_userid", ""),
						groupid, groupcreator));
		return cursor;
	}

	@Override
	public BaseMsgCursorWrapper getGroupMsgList(String groupid, String groupcreator) {
		// This query takes the account from the preference provider rather than from the
		// "xmpp_userid" preference used by the other list queries.
		BaseMsgCursorWrapper cursor = new MsgCursorWrapper(
				ContactHistoryDBHelper.getInstance(mContext).queryAllBySessionidWithCursor(
						BaseApplication.im_preferenceProvider.getXmppAccount(), groupid));
		return cursor;
	}

	@Override
	public BaseMsgCursorWrapper get1V1MsgList(String sessionid) {
		BaseMsgCursorWrapper cursor = new MsgCursorWrapper(
				ContactHistoryDBHelper.getInstance(mContext).queryAllBySessionidWithCursor(
						PreferenceManager.getDefaultSharedPreferences(mContext).getString("xmpp_userid", ""),
						sessionid));
		return cursor;
	}

	@Override
	public void send1V1Message(String toxmpp, String mobile, String nickname, String immessage) {
		// Runs entirely on the caller's thread: the XMPP send happens first, then the history and
		// recent writes.
		ContactHistoryDBHelper historyDb = ContactHistoryDBHelper.getInstance(mContext);
		ContactRecentDBHelper recentDb = ContactRecentDBHelper.getInstance(mContext);

		// Status starts at "2". Either failure path below rewrites it to "3" before the
		// row is stored.
		MessageModel msgModel = new MessageModel();
		// Every send path in this class sets sendorrec to "0". The one-to-one text path uses
		// gversion "-1".
		msgModel.setGversion("-1");
		msgModel.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
		msgModel.setSendername(BaseApplication.im_preferenceProvider.getXmppname());
		msgModel.setSendorrec("0");
		msgModel.setContent(immessage);
		msgModel.setTime(DateUtil.getCurrentDateString());
		msgModel.setStatus("2");
		msgModel.setMsgtype("0");

		// The JID is the bare id plus the account suffix, for example "alice" followed by the
		// configured suffix.
		Chat chat = getChatByJid(toxmpp + BaseApplication.im_preferenceProvider.getXmppSuffix());
		// When no chat is returned, nothing is stored, so the message leaves no history row.
		if (chat == null) {
			Logger.e(TAG, "chat of " + toxmpp + " is null");
		} else {
			Message sendedMsg = new Message();
			// The packet id of the new Message becomes the history id, so a receipt for the packet
			// can be matched both to the cached Message and to the stored row.
			String packetid = sendedMsg.getPacketID();
			msgModel.setHistoryid(packetid);
			// The history id is set before serialization, so the JSON body carries it; the session
			// id and title set further down are not in the body.
			sendedMsg.setBody(GsonUtil.getJson(msgModel));
			// Only messages with a packet id are cached for receipt checking, before the send, as
			// the receipt can come back before sendMessage returns. The alarm is started again on
			// each such send.
			if (!StringUtil.isNullOrEmpty(packetid)) {
				Log.v(TAG, "4------put msgcache");
				BaseApplication.msgCache.put(packetid, sendedMsg);
				Log.v(TAG, "5------启动定时");
				startCheckMsgAlarm();
			}
			/* 首先发送xmpp消息 */
			try {
				Log.v(TAG, "1------发im");
				chat.sendMessage(sendedMsg);
			} catch (XMPPException e) {
				// Only XMPPException notifies the UI with XMPP_CHAT_SEND_ERROR; an
				// IllegalStateException is just logged and marks the row.
				sendEmptyMessage(XmppMessage.XMPP_CHAT_SEND_ERROR);
				Logger.e(TAG, "send message failed!", e);
				// 标记此消息为发送失败
				msgModel.setStatus("3");
			} catch (IllegalStateException e) {
				Logger.e(TAG, "send message failed 2", e);
				// 标记此消息为发送失败
				msgModel.setStatus("3");
			}
			msgModel.setSessionid(toxmpp);
			msgModel.setSessiontitle(nickname);

			Log.v(TAG, "2------插history");
			// The second argument is 0 on the one-to-one paths and 1 on the group paths in this
			// class.
			historyDb.insertHistory(msgModel, 0);
			Log.v(TAG, "3------插recent");
			recentDb.updateRecent(msgModel);
		}
	}

	public void startCheckMsgAlarm() {
		// 设置定时检查未回执消息
		AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
		// so a repeat call replaces the pending alarm rather than adding another. The first
		// broadcast fires one interval from now.
		PendingIntent mMsgCheckPendingIntent = PendingIntent.getBroadcast(mContext, 10011,
				new Intent("actiontocheckmsgcache"), PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime_msgcheck = SystemClock.elapsedRealtime() + Common.MESSAGECHECK_INTERVAL;
		// ELAPSED_REALTIME does not wake the device, and the inexact repeat lets the system batch
		// the "actiontocheckmsgcache" broadcasts.
		mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime_msgcheck,
				Common.MESSAGECHECK_INTERVAL, mMsgCheckPendingIntent);
	}

	@Override
	public void send1V1MessageInGroupChat(String groupid, String groupcreator, ArrayList<String> toxmpp, String immessage) {
		ContactHistoryDBHelper historyDb = ContactHistoryDBHelper.getInstance(mContext);
		ContactRecentDBHelper recentDb = ContactRecentDBHelper.getInstance(mContext);

		MessageModel msgModel = new MessageModel();
		msgModel.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
		msgModel.setSendorrec("0");
		msgModel.setContent(immessage);
		msgModel.setTime(DateUtil.getCurrentDateString());
		msgModel.setStatus("2");
		msgModel.setMsgtype("0");
		msgModel.setSessionid(groupid);

		Message sendedMsg = new Message();
		sendedMsg.setBody(GsonUtil.getJson(msgModel));

		msgModel.setHistoryid(sendedMsg.getPacketID());
		// Inserting before any send lets each failure update an existing row.
		historyDb.insertHistory(msgModel, 1);
		recentDb.updateRecent(msgModel);

		// A failure for any one recipient sets the row to "3", and it stays "3" even when later
		// recipients succeed. An empty list sends nothing and leaves the row at "2".
		for (int i = 0; i < toxmpp.size(); i++) {
			Chat chat = getChatByJid(toxmpp.get(i) + BaseApplication.im_preferenceProvider.getXmppSuffix());
			if (chat == null) {
				Logger.e(TAG, "chat of " + toxmpp.get(i) + " is null");
			} else {

				/* 首先发送xmpp消息 */
				try {
					chat.sendMessage(sendedMsg);
				} catch (XMPPException e) {
					sendEmptyMessage(XmppMessage.XMPP_CHAT_SEND_ERROR);
					Logger.e(TAG, "send message failed!", e);
					// 标记此消息为发送失败
					msgModel.setStatus("3");
					historyDb.updateHistory(msgModel, "3");
				} catch (IllegalStateException e) {
					Logger.e(TAG, "send message failed 2", e);
					// 标记此消息为发送失败
					msgModel.setStatus("3");
					historyDb.updateHistory(msgModel, "3");
				}
			}
		}
	}

	@Override
	public void send1V1MessageInGroupChat2(String groupid, ArrayList<String> toxmpp, String immessage_json_withprex, int modelmessagetype) {
	}

	@Override
	public void send1V1Message(String xmppid, String localpath, MessageModel mediaIndex) {
		// 插history的逻辑放在最前面
		mediaIndex.setSessionid(xmppid);
		mediaIndex.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
		mediaIndex.setContent("");
		mediaIndex.setSendorrec("0");
		mediaIndex.setStatus("5");
		mediaIndex.setTime(DateUtil.getCurrentDateString());

		if (mediaIndex != null) {
			Message sendedMsg = new Message();
			mediaIndex.setHistoryid(sendedMsg.getPacketID());
			// Serialized after setHistoryid, so the body carries the packet id used as the history
			// key.
			sendedMsg.setBody(GsonUtil.getGson().toJson(mediaIndex));

			ContactHistoryDBHelper.getInstance(mContext).insertHistory(mediaIndex, 0);
			ContactRecentDBHelper.getInstance(mContext).updateRecent(mediaIndex);

			uploadFileToServer(localpath, mediaIndex, sendedMsg);
		}
	}

	/**
	 * On a background thread: upload the file, report XMPP_PIC_UPLOAD_OK, then send the prepared
	 * Message over XMPP and rewrite the row's status.
	 */
	public void uploadFileToServer(final String localpath, final MessageModel msgModel, final Message sendedMsg) {

		new Thread() {
			@Override
			public void run() {
				try {
					// 上传文件服务器
					PicturesUtils.uploadToServer(localpath, BaseApplication.im_preferenceProvider.getUPLOADSERVER_IP(), BaseApplication.im_preferenceProvider.getCompanyCode(), msgModel.getSender(), 0);
					sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_OK);
					Chat chat = getChatByJid(msgModel.getSessionid() + BaseApplication.im_preferenceProvider.getXmppSuffix());

					if (chat == null) {
						Logger.e(TAG, "chat of " + msgModel.getSessionid() + BaseApplication.im_preferenceProvider.getXmppSuffix() + " is null");
						ContactUtils.updateHistory(mContext, msgModel, "3");
					} else {
						/* 首先发送xmpp消息 */
						try {
							// As on the text path, the message is cached and the alarm restarted
							// before the send, so an early receipt can find it.
							if (!StringUtil.isNullOrEmpty(msgModel.getHistoryid())) {
								BaseApplication.msgCache.put(msgModel.getHistoryid(), sendedMsg);
								startCheckMsgAlarm();
							}
							chat.sendMessage(sendedMsg);
							ContactUtils.updateHistory(mContext, msgModel, "2");
						} catch (XMPPException e) {
							sendEmptyMessage(XmppMessage.XMPP_CHAT_SEND_ERROR);
							Logger.e(TAG, "send message failed!", e);
							ContactUtils.updateHistory(mContext, msgModel, "3");
						}
					}

				} catch (Exception e) {
					Logger.e(TAG, "上传文件出错！", e);
					sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_ERROR);
					ContactUtils.updateHistory(mContext, msgModel, "3");
				}
			}
		}.start();
	}

	/**
	 * Group media path: upload the file, then post the message JSON to the group-chat URL instead
	 * of sending it over XMPP. The row's status is set from the server's reply.
	 */
	public void uploadFileToServerMulti(final String localpath, final MessageModel msgModel, final Message sendedMsg) {

		new Thread() {
			@Override
			public void run() {
				try {
					// 上传文件服务器
					String uploadurl;
					// Message type "8" uploads to the file server URL with the group id and the
					// URL-encoded sender name; for example, "Li Lei" becomes "Li+Lei". A null
					// sender name makes encode throw, which lands in the outer catch.
					if ("8".equals(msgModel.getMsgtype())) {
						//群聊文件
						uploadurl = BaseApplication.im_preferenceProvider.getUPLOADSERVER_FILE_IP() + "&gid="
								+ msgModel.getSessionid() + "&xm=" + URLEncoder.encode(msgModel.getSendername(), "UTF-8");
					} else {
						uploadurl = BaseApplication.im_preferenceProvider.getUPLOADSERVER_IP();
					}
					PicturesUtils.uploadToServer(localpath, uploadurl, BaseApplication.im_preferenceProvider.getCompanyCode(), msgModel.getSender(), 0);
					sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_OK);

					String messageJson = GsonUtil.getJson(msgModel);
					HttpPost httpPost = new HttpPost(BaseApplication.im_preferenceProvider.getGroupChatUrl());
					// The POST body is a JSON object whose "message" field holds the message JSON
					// as a string, alongside "gid" and "xmppUserName".
					Map<String, String> params = new HashMap<String, String>();
					params.put("gid", msgModel.getSessionid());
					params.put("message", messageJson);
					params.put("xmppUserName", BaseApplication.im_preferenceProvider.getXmppAccount());
					try {
						Logger.i(TAG, "----------");
						String jsonstr = GsonUtil.getJson(params);
						Logger.i(TAG, "" + jsonstr);
						StringEntity entity = new StringEntity(jsonstr, "UTF-8");
						httpPost.setEntity(entity);
						// 发起请求 并返回数据
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient.execute(httpPost);
						// Only an HTTP 200 reply is parsed; a null response or any other status is
						// logged and marks the row "3".
						if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							Logger.i(TAG, "-----result-----");
							Logger.i(TAG, "" + strResult);
							// 解析返回结果
							Map<String, String> resultemp = GsonUtil.getMap(strResult);
							// Code "000" marks the row "2", and "003" marks it "3". Anything else,
							// including a missing code or an unparsable body, also marks it "3".
							if (resultemp != null && !StringUtil.isNullOrEmpty(resultemp.get("code")) && "000".equals(resultemp.get("code"))) {
								ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "2");
							} else if (resultemp != null && !StringUtil.isNullOrEmpty(resultemp.get("code")) && "003".equals(resultemp.get("code"))) {
								ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
								// 把服务端返回的描述交给界面提示
								android.os.Message msg = new android.os.Message();
								// The handler receives what = 4444 with the server's "description"
								// string as obj.
								msg.what = 4444;
								msg.obj = resultemp.get("description");
								sendMessage(msg);
							} else {
								ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
							}
						} else {
							Logger.e(TAG, "-----result-----error-" + (httpResponse == null));
							if (httpResponse != null) {
								Logger.e(TAG, "-----result-----error-" + httpResponse.getStatusLine().getStatusCode());
								Logger.e(TAG, "-----result-----error-" + FileUtil.readTextInputStream(httpResponse.getEntity().getContent()));
							}
							ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
						}
					} catch (UnsupportedEncodingException e) {
						ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
						e.printStackTrace();
					} catch (IOException e) {
						ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
						e.printStackTrace();
					} catch (Exception e) {
						ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
						e.printStackTrace();
					}

				} catch (Exception e) {
					Logger.e(TAG, "上传文件出错！", e);
					sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_ERROR);
					ContactUtils.updateHistory(mContext, msgModel, "3");
				}
			}
		}.start();
	}

	@Override
	public void send1V1MessageInGroupChat(String groupid, final ArrayList<String> toxmpps, String textContent, MessageModel msgModel) {

		msgModel.setSender(groupid);
		msgModel.setSessionid(groupid);
		msgModel.setContent(textContent);
		msgModel.setSendorrec("0");
		msgModel.setStatus("2");
		msgModel.setTime(DateUtil.getCurrentDateString());

		if (msgModel != null) {
			final Message sendedMsg = new Message();
			sendedMsg.setBody(textContent);
			msgModel.setHistoryid(sendedMsg.getPacketID());
			ContactHistoryDBHelper.getInstance(mContext).insertHistory(msgModel, 1);
			ContactRecentDBHelper.getInstance(mContext).updateRecent(msgModel);

			new Thread() {
				@Override
				public void run() {
					try {
						// XMPP_PIC_UPLOAD_OK is sent when the thread starts, before any recipient
						// is tried.
						sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_OK);
						Chat chat;
						for (int i = 0; i < toxmpps.size(); i++) {
							chat = getChatByJid(toxmpps.get(i) + BaseApplication.im_preferenceProvider.getXmppSuffix());
							if (chat == null) {
								Logger.e(TAG, "chat of " + toxmpps.get(i) + BaseApplication.im_preferenceProvider.getXmppSuffix() + " is null");
							} else {
								try {
									// An XMPPException for one recipient marks the row "3" and the
									// loop goes on; any other exception ends the loop in the outer
									// catch.
									chat.sendMessage(sendedMsg);
								} catch (XMPPException e) {
									Logger.e(TAG, "send message failed!", e);
									ContactHistoryDBHelper.getInstance(mContext).updateHistory(msgModel, "3");
								}
							}
						}
					} catch (Exception e) {
						Logger.e(TAG, "上传文件出错！", e);
						sendEmptyMessage(XmppMessage.XMPP_PIC_UPLOAD_ERROR);
						ContactUtils.updateHistory(mContext, msgModel, "3");
					}
				}
			}.start();
		}
	}

	@Override
	public List<String> get1V1UnreadAudioMsgIds(String friendUserId) {
		List<String> result = new ArrayList<String>();
		Cursor cursor = ContactHistoryDBHelper.getInstance(mContext).queryUnreadAudio(friendUserId);
		while (cursor != null && cursor.moveToNext()) {
			String msgId = cursor.getString(cursor.getColumnIndex("_id"));
			result.add(msgId);
		}
		return result;
	}

	@Override
	public Drawable getFace(String path, String picname) {
		Drawable result = null;
		if (!StringUtil.isNullOrEmpty(picname)) {
			if (picname.contains("/")) {
				picname = picname.substring(picname.lastIndexOf("/") + 1);
			}

			Logger.i(TAG, "iconface=" + path + picname);
			File file = new File(path + picname);
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the bounds, which the loop below uses to pick a
				// sample size without loading pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path + picname, options);
				int sampleSize = 1;

				// The sample size grows by one per halving while both halves stay at least 45. For
				// a 200x200 image, 100 and then 50 pass and 25 stops the loop, giving inSampleSize
				// 3.
				while (options.outWidth / 2 >= 45 && options.outHeight / 2 >= 45) {
					options.outWidth /= 2;
					options.outHeight /= 2;
					sampleSize++;
				}

				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				Bitmap temp = BitmapFactory.decodeFile(path + picname, options);
				result = new BitmapDrawable(temp);
			} else {
				// 使用默认头像
				result = mContext.getResources().getDrawable(
						GetItemId.getDrawableResIDByName(mContext, "default_contact_icon"));
			}
		} else {
			// 使用默认头像
			result = mContext.getResources().getDrawable(
					GetItemId.getDrawableResIDByName(mContext, "default_contact_icon"));
		}
		return result;
	}

	@Override
	public Drawable getMyFace(String path, String picname) {
		return getFace(path, picname);
	}

	@Override
	public String getMyNickName() {
		return BaseApplication.im_preferenceProvider.getXmppname();
	}

	@Override
	public void setAll1V1MsgAsReaded(String friendUserId) {
	}

	@Override
	public void set1V1MsgAsReaded(MessageModel msg) {
		// Returns early on a null message or on status "0", so a message already read is not
		// written again.
		if (msg == null)
			return;
		// 如果当前信息已读则返回
		if (msg.getStatus().equals("0"))
			return;
		// 设置已读
		msg.setStatus("0");
		// The in-memory model gets "0", while updateHistory receives "-1" here rather than the "2"
		// or "3" passed by the send paths.
		ContactHistoryDBHelper.getInstance(mContext).updateHistory(msg, "-1");

	}

	@Override
	public void resend1V1Message(MessageModel msg) {
	}

	@Override
	public void clear1V1Message(String friendUserID) {
	}

	@Override
	public void delete1V1Message(String msgId) {
	}

	@Override
	public void transfer1V1Message(String msgId, ArrayList<String> friendUserIds) {
	}

	@Override
	public String getAudioFilePath() {
		// When no voice directory is available, no path is built. Otherwise the path is the
		// directory, the current date string and ".amr", so the directory string must end with a
		// separator.
		String filePath = UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.VOICE);
		if (filePath == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(filePath);
		sb.append(DateUtil.getCurrentDateString());
		sb.append(".amr");
		return sb.toString();

	}

	@Override
	public String getImageFilePath(UriUtil.FromType fromType) {
		StringBuilder sb = new StringBuilder();

		// The path is the image directory, the account, "_" and the date string with no extension;
		// for example, account "bob" gives the directory followed by "bob_" and the timestamp.
		sb.append(UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(), UriUtil.LocalDirType.IMAGE));
		sb.append(BaseApplication.im_preferenceProvider.getXmppAccount());
		sb.append("_");
		sb.append(DateUtil.getCurrentDateString());
		return sb.toString();
	}

	@Override
	public boolean sdCardExist() {
		Logger.d(TAG, "getExternalStorageState : " + Environment.getExternalStorageState());
		// Requires both a mounted external-storage state, compared without case, and FileUtil's
		// size check to pass.
		return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState()) && FileUtil.isSuitableSizeForSDCard();
	}

	@Override
	public void register1VNDataObserver(String groupID) {
	}

	@Override
	public void unregister1VNDataObserver(String groupID) {

		unRegisterObserver(m1VNMsgUri);
		m1VNMsgUri = null;
	}

	@Override
	public BaseMsgCursorWrapper get1VNMsgList(String groupId) {
		// Same group query as get1V1MsgList, but with an empty creator.
		BaseMsgCursorWrapper cursor = new MsgCursorWrapper(
				ContactHistoryDBHelper.getInstance(mContext).queryAllByGroupIdWithCursor(
						PreferenceManager.getDefaultSharedPreferences(mContext).getString("xmpp_userid", ""),
						groupId, ""));
		return cursor;
	}

	@Override
	public void send1VNMessage(String toroomid, String immessage_json) {
	}

	@Override
	public void sendMultiGroupChatMessage(String muid, final GroupBean mGroupBean, String txtcontent) {
		final ContactHistoryDBHelper historyDb = ContactHistoryDBHelper.getInstance(mContext);
		ContactRecentDBHelper recentDb = ContactRecentDBHelper.getInstance(mContext);

		final MessageModel msgModel = new MessageModel();
		String historyid = StringUtil.generateUniqueID();
		msgModel.setHistoryid(historyid);
		// The group version is turned into a string, so a version of 3 is stored as "3".
		msgModel.setGversion(mGroupBean.getGversion() + "");
		msgModel.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
		msgModel.setSendername(BaseApplication.im_preferenceProvider.getXmppname());
		msgModel.setSendorrec("0");
		msgModel.setContent(txtcontent);
		msgModel.setTime(DateUtil.getCurrentDateString());
		// 先标记为正在发送，服务端返回后再更新状态
		msgModel.setStatus("1");
		msgModel.setMsgtype("0");
		msgModel.setSessionid(mGroupBean.getGid());
		msgModel.setSessiontitle(mGroupBean.getGname());

		Log.v(TAG, "2------插history");
		historyDb.insertHistory(msgModel, 1);
		Log.v(TAG, "3------插recent");
		recentDb.updateRecent(msgModel);

		// The JSON is built on the caller's thread after the insert, so it carries status "1" and
		// every field set above.
		final String messageJson = GsonUtil.getJson(msgModel);
		new Thread() {
			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(BaseApplication.im_preferenceProvider.getGroupChatUrl());
				Map<String, String> params = new HashMap<String, String>();
				params.put("gid", mGroupBean.getGid());
				params.put("message", messageJson);
				params.put("xmppUserName", BaseApplication.im_preferenceProvider.getXmppAccount());
				try {
					Logger.i(TAG, "----------");
					String jsonstr = GsonUtil.getJson(params);
					Logger.i(TAG, "" + jsonstr);
					StringEntity entity = new StringEntity(jsonstr, "UTF-8");
					httpPost.setEntity(entity);
					// 发起请求 并返回数据
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						Logger.i(TAG, "-----result-----");
						Logger.i(TAG, "" + strResult);
						// 解析返回结果
						Map<String, String> resultemp = GsonUtil.getMap(strResult);
						// The reply handling matches uploadFileToServerMulti: "000" marks the row
						// "2", "003" marks it "3" and forwards the description, and every other
						// outcome marks it "3".
						if (resultemp != null && !StringUtil.isNullOrEmpty(resultemp.get("code")) && "000".equals(resultemp.get("code"))) {
							historyDb.updateHistory(msgModel, "2");
						} else if (resultemp != null && !StringUtil.isNullOrEmpty(resultemp.get("code")) && "003".equals(resultemp.get("code"))) {
							historyDb.updateHistory(msgModel, "3");
							// 把服务端返回的描述交给界面提示
							android.os.Message msg = new android.os.Message();
							msg.what = 4444;
							msg.obj = resultemp.get("description");
							sendMessage(msg);
						} else {
							historyDb.updateHistory(msgModel, "3");
						}
					} else {
						Logger.e(TAG, "-----result-----error-" + (httpResponse == null));
						if (httpResponse != null) {
							Logger.e(TAG, "-----result-----error-" + httpResponse.getStatusLine().getStatusCode());
							Logger.e(TAG, "-----result-----error-" + FileUtil.readTextInputStream(httpResponse.getEntity().getContent()));
						}
						historyDb.updateHistory(msgModel, "3");
					}
				} catch (UnsupportedEncodingException e) {
					historyDb.updateHistory(msgModel, "3");
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					historyDb.updateHistory(msgModel, "3");
					e.printStackTrace();
				} catch (IOException e) {
					historyDb.updateHistory(msgModel, "3");
					e.printStackTrace();
				} catch (Exception e) {
					historyDb.updateHistory(msgModel, "3");
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void send1VNMessage(String uid, String toroomid, String textContent, String localpath, MessageModel mediaIndex) {
		mediaIndex.setSessionid(toroomid);
		mediaIndex.setSender(BaseApplication.im_preferenceProvider.getXmppAccount());
		mediaIndex.setContent("");
		mediaIndex.setSendorrec("0");
		mediaIndex.setStatus("5");
		mediaIndex.setTime(DateUtil.getCurrentDateString());
		mediaIndex.setSendername(BaseApplication.im_preferenceProvider.getXmppname());

		if (mediaIndex != null) {
			Message sendedMsg = new Message();
			mediaIndex.setHistoryid(sendedMsg.getPacketID());
			sendedMsg.setBody(GsonUtil.getGson().toJson(mediaIndex));

			ContactHistoryDBHelper.getInstance(mContext).insertHistory(mediaIndex, 1);
			ContactRecentDBHelper.getInstance(mContext).updateRecent(mediaIndex);

			uploadFileToServerMulti(localpath, mediaIndex, sendedMsg);
		}

	}

	/**
	 * Always returns an empty list.
	 */
	@Override
	public List<String> get1VNUnreadAudioMsgIds(String groupId) {
		List<String> result = new ArrayList<String>();

		return result;
	}

	@Override
	public void setAll1VNMsgAsReaded(String groupId) {
	}

	@Override
	public void set1VNMsgAsReaded(MessageModel msg) {
	}

	@Override
	public void sendServerSmsAndNoInsertHistory(String textCnt, String mobile) {
	}

	@Override
	public void sendServerSMSAndInsertHistory(String textCnt, String mobile,String fid, int gversion) {
	}

}
