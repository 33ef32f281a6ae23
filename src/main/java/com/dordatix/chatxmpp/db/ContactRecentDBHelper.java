/*
 * Keeps the list of recent conversations, one row per session in the t_recent table, and writes
 * each new message into it. Writes go through a ContentResolver. Normally they go to this app's
 * recent URI as an update followed by an insert when no row matched. When the configured app name
 * matches a special value, they go instead to an external inbox provider with its own columns and
 * an unread counter. Reads and deletes use the shared SQLiteDatabase directly: each calls
 * initImDBHelper first to get the handle from ImDBHelper and later returns it with
 * dbHelper.free(), so new methods must keep that order of init, use, free.
 */
package com.dordatix.chatxmpp.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;

public class ContactRecentDBHelper {
	public static final String TAG = "ContactRecentDBHelper";

	public static final String TABLE_CONTACT_RECENT_INFO = "t_recent";

	public static final String RECENT_ATTACHMENT = "attachment";
	public static final String RECENT_CONTENT = "content";
	public static final String RECENT_TIME = "time";
	public static final String RECENT_PLAYTIME = "attachmentsize";
	public static final String RECENT_ID = "historyid";
	public static final String RECENT_SENDORRECV = "sendorrec";
	public static final String RECENT_SENDERID = "sender";
	public static final String RECENT_SESSIONID = "sessionid";
	public static final String RECENT_NICKNAME = "sessiontitle";
	public static final String RECENT_GVERSION = "gversion";
	public static final String RECENT_TYPE = "msgtype";
	public static final String RECENT_STATUS = "status";

	/**
	 * ImDBHelper runs this schema when it creates or recreates the database, and queryRecent reads
	 * the columns back by these same constant names, so the two must stay in step.
	 */
	public static final String CREAT_CONTACT_RECENT_INFO_TABLE = "create table " + TABLE_CONTACT_RECENT_INFO + "( " +
			BaseColumns._ID + " integer primary key autoincrement," +
			RECENT_SESSIONID + " TEXT ," +
			RECENT_ID + " TEXT ," +
			RECENT_SENDERID + " TEXT ," +
			RECENT_NICKNAME + " TEXT ," +

			RECENT_TYPE + " INTEGER," +
			RECENT_GVERSION + " INTEGER ," +
			RECENT_STATUS + " INTEGER ," +
			RECENT_SENDORRECV + " INTEGER ," +
			RECENT_TIME + " TEXT ," +
			RECENT_CONTENT + " TEXT ," +
			RECENT_PLAYTIME + " TEXT ," +
			RECENT_ATTACHMENT + " TEXT )";

	// sendorrec values: received / sent
	private static final String RECEIVE_TYPE = "1";
	private static final String SEND_TYPE = "0";

	/**
	 * Handle obtained by initImDBHelper and used by the read and delete methods, which hand it
	 * back through dbHelper.free().
	 */
	private SQLiteDatabase db = null;
	private ImDBHelper dbHelper = null;
	private Context context = null;
	private ContentResolver mResolver = null;
	private static ContactRecentDBHelper instance;
	

	private ContactRecentDBHelper(Context _context) {
		context = _context;
		mResolver = _context.getContentResolver();
	}

	/**
	 * Builds the single instance lazily under the class lock; the context from the first call is
	 * kept and later arguments are ignored until closeInstance clears the instance.
	 */
	public static ContactRecentDBHelper getInstance(Context _context) {
		synchronized (ContactRecentDBHelper.class) {
			if (instance==null) {
				instance = new ContactRecentDBHelper(_context);
			}
			return instance;
		}
	}
	/**
	 * ImDBHelper.close calls this so that the next getInstance builds a new helper with empty
	 * fields.
	 */
	public static void closeInstance() {
		instance = null;
	}
	
	/**
	 * On first use it fetches the ImDBHelper singleton and its handle, opening the database if no
	 * handle is available yet. On later calls it compares the helper's name with im_<current
	 * account> and fetches the helper and handle again only when they differ; otherwise it keeps
	 * the handle it already holds, without polling the cache.
	 */
	public void initImDBHelper() {
		if (dbHelper == null) {
			Logger.i(TAG, "dbHelper init first");
			dbHelper = ImDBHelper.getInstance(context);
			if (dbHelper != null) {
				Logger.i(TAG, "dbHelper dbname=" + dbHelper.getCurDBName());
				db = dbHelper.getSQLiteDatabase();
				// A null handle means the helper has not been opened, so open it, which also fills
				// its cache, and take the handle again.
				if (db==null) {
					dbHelper.open();
					db = dbHelper.getSQLiteDatabase();
				}
			}
		} else {
			Logger.i(TAG, "dbHelper has been init before");
			// Built the same way as the name in ImDBHelper's constructor, so an unchanged account
			// compares equal.
			String curdbname = "im_"
					+ BaseApplication.im_preferenceProvider
							.getXmppAccount();
			if (!dbHelper.getCurDBName().equals(curdbname)) {
				Logger.i(TAG, "dbHelper " + dbHelper.getCurDBName()
						+ " has been changed then reinit dbHelper");
				dbHelper = ImDBHelper.getInstance(context);
				if (dbHelper != null) {
					db = dbHelper.getSQLiteDatabase();
					if (db==null) {
						dbHelper.open();
						db = dbHelper.getSQLiteDatabase();
					}
				}
			} else {
				Logger.i(TAG, "dbHelper " + dbHelper.getCurDBName()
						+ " not changed ");
			}
		}
		if (db == null) {
			Logger.e(TAG, "dbHelper.getDatabase error");
		} else {
			Logger.v(TAG, "dbHelper.getDatabase ok");
		}
	}

	/**
	 * 更新recent表
	 * 
	 * @param recent
	 */
	public synchronized void updateRecent(MessageModel recent) {
		Logger.v(TAG, "ContactRecentDBHelper.updateRecent()");
		// Special branch: the message goes to the external inbox provider instead of t_recent, and
		// the session id both ends the URI path and selects the row in the where clause.
		if (StringUtil.isNullOrEmpty(BaseApplication.im_preferenceProvider
				.getAppName()) == false
				&& BaseApplication.im_preferenceProvider.getAppName().equals(
						"unicomwork")) { // 如果是联通定制版本 更新的是inbox表
			Logger.v(TAG,
					"-----------unicomwork----------special---insertInbox");
			// Without a session id no inbox row can be addressed, so nothing is written.
			if (recent == null
					|| StringUtil.isNullOrEmpty(recent.getSessionid())) {
				return;
			}
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(
					Uri.parse("content://com.evberia.app.weibo.db/t_inbox"),
					recent.getSessionid());
			Cursor c = resolver.query(uri, new String[] { "iconurl",
					"unreadnum" }, "sessionid" + " = ?",
					new String[] { recent.getSessionid() }, null);
			// Defaults used when the provider returns no row: no icon and zero unread.
			String iconurl = "";
			String unreadnum = "0";
			if (c != null && c.moveToNext()) {
				iconurl = c.getString(c.getColumnIndex("iconurl"));
				unreadnum = c.getString(c.getColumnIndex("unreadnum"));
				if (StringUtil.isNullOrEmpty(unreadnum)) {
					unreadnum = "0";
				}
				// A message from another account raises the unread count by one and the user's own
				// message leaves it as it is. For example, a stored 3 becomes 4, a negative stored
				// count restarts at 1, and an unparsable value resets to 0.
				try {
					if (!recent.getSender().equals(
							BaseApplication.im_preferenceProvider
									.getXmppAccount())) {
						unreadnum = ((Integer.parseInt(unreadnum) < 0) ? "1"
								: (Integer.parseInt(unreadnum) + 1)) + "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					unreadnum = "0";
				}

			}
			if (c != null) {
				c.close();
			}
			// A received single-chat message (gversion -1) is keyed and titled by its sender;
			// every other case is keyed by the session id. type is 2 for single chat and 3 for
			// group chat.
			ContentValues values = new ContentValues();
			// 接收类型
			if (RECEIVE_TYPE.equals(recent.getSendorrec())) {
				if (recent.getGversion().equals("-1")) {
					// 单聊
					values.put("sessionid",
							recent.getSender());
					values.put("title",
							recent.getSendername());
					values.put("type", "2");
					values.put("sendorreceive",
							"1");
				} else {
					// 群聊
					values.put("sessionid",
							recent.getSessionid());
					values.put("title",
							recent.getGversion().equals("-1") ? recent.getSendername()
									: recent.getSessiontitle()); // 确定收信息昵称
					values.put("type", "3");
					values.put("sendorreceive",
							"1");
				}
			} else {
				// 发送类型
				if (recent.getGversion().equals("-1")) {
					// 单聊
					values.put("sessionid",
							recent.getSessionid());
					values.put("title",
							recent.getSessiontitle());
					values.put("type", "2");
					values.put("sendorreceive",
							"0");
				} else {
					// 群聊
					values.put("sessionid",
							recent.getSessionid());
					values.put("title",
							recent.getSessiontitle());
					values.put("type", "3");
					values.put("sendorreceive",
							"0");
				}
			}
			// Inbox columns that have no source in MessageModel are written as empty strings.
			values.put("tag", "");
			values.put("logid", "");
			values.put("senderid",
					recent.getSender());
			values.put("sendername",
					recent.getSendername());
			values.put("iconurl", iconurl);
			// Stored as name:text; for example, sender name Ann and content hi give Ann:hi.
			values.put("content",
					recent.getSendername() + ":" + recent.getContent());
			values.put("attach",
					recent.getAttachment());
			values.put("gversion",
					recent.getGversion());
			values.put("time", recent.getTime());
			values.put("atuid", "");
			values.put("atcontent", "");
			values.put("atname", "");
			values.put("joinersize", "");
			values.put("unreadnum", unreadnum);
			values.put("idinwork", "");

			// The provider creates the row of a session that has none.
			resolver.update(uri, values, "sessionid"
					+ " = ?", new String[] { recent.getSessionid() });

		} else { // 一般情况
			// General branch: same session-keying rules as above, written with this table's own
			// column names.
			ContentValues values = new ContentValues();
			// 接收类型
			if (RECEIVE_TYPE.equals(recent.getSendorrec())) {
				if (recent.getGversion().equals("-1")) {
					// 单聊
					values.put(ContactRecentDBHelper.RECENT_SESSIONID,
							recent.getSender());
					values.put(ContactRecentDBHelper.RECENT_NICKNAME,
							recent.getSendername());
					values.put(ContactRecentDBHelper.RECENT_SENDORRECV,
							RECEIVE_TYPE);
				} else {
					// 群聊

					values.put(ContactRecentDBHelper.RECENT_SESSIONID,
							recent.getSessionid());
					values.put(ContactRecentDBHelper.RECENT_NICKNAME,
							recent.getGversion().equals("-1") ? recent.getSendername()
									: recent.getSessiontitle());
					values.put(ContactRecentDBHelper.RECENT_SENDORRECV,
							RECEIVE_TYPE);
				}
			} else {
				// 发送类型
				if (recent.getGversion().equals("-1")) {
					// 单聊
					values.put(ContactRecentDBHelper.RECENT_SESSIONID,
							recent.getSessionid());
					values.put(ContactRecentDBHelper.RECENT_NICKNAME,
							recent.getSessiontitle());
					values.put(ContactRecentDBHelper.RECENT_SENDORRECV,
							SEND_TYPE);
				} else {
					// 群聊
					values.put(ContactRecentDBHelper.RECENT_SESSIONID,
							recent.getSessionid());
					values.put(ContactRecentDBHelper.RECENT_NICKNAME,
							recent.getSessiontitle());
					values.put(ContactRecentDBHelper.RECENT_SENDORRECV,
							SEND_TYPE);
				}
			}
			values.put(ContactRecentDBHelper.RECENT_SENDERID,
					recent.getSender());

			values.put(ContactRecentDBHelper.RECENT_ATTACHMENT,
					recent.getAttachment());
			values.put(ContactRecentDBHelper.RECENT_TIME,
					recent.getTime());
			values.put(ContactRecentDBHelper.RECENT_PLAYTIME,
					recent.getAttachmentsize());

			values.put(ContactRecentDBHelper.RECENT_TYPE, recent.getMsgtype());
			values.put(ContactRecentDBHelper.RECENT_CONTENT,
					recent.getContent());
			// gversion must parse as an integer. Non-negative values are stored as given and any
			// negative value is stored as -1; for example, 7 stays 7 and -3 becomes -1.
			if (Integer.parseInt(recent.getGversion()) >= 0) {
				values.put(ContactRecentDBHelper.RECENT_GVERSION,
						recent.getGversion());
			} else {
				values.put(ContactRecentDBHelper.RECENT_GVERSION, -1);
			}

			Uri uri = Uri.withAppendedPath(MyContentProvider.RECENT_URI,
					recent.getSessionid());
			// For the first message of a session no row matches, so result is 0 and the same
			// values are inserted as a new row.
			int result = mResolver.update(uri, values,
					ContactRecentDBHelper.RECENT_SESSIONID + "=?",
					new String[] { recent.getSessionid() });
			Logger.v(TAG, "update recent result=" + result);
			if (result <= 0) {
				// 如果更新的联系人在列表中不存在，则插入
				mResolver.insert(uri, values);
			}
		}

	}

	/**
	 * Returns every recent row, last inserted first (_id descending); columns not read here, such
	 * as status, historyid and attachmentsize, stay unset on the models.
	 */
	public synchronized ArrayList<MessageModel> queryRecent() {
		ArrayList<MessageModel> _Recents = new ArrayList<MessageModel>();
		initImDBHelper();
		String sql = "select * from " + TABLE_CONTACT_RECENT_INFO
				+ "  order by _id desc";
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			MessageModel rct = new MessageModel();
			rct.setAttachment(c.getString(c.getColumnIndex(RECENT_ATTACHMENT)));
			rct.setSessionid(c.getString(c.getColumnIndex(RECENT_SESSIONID)));
			rct.setSender(c.getString(c.getColumnIndex(RECENT_SENDERID)));
			rct.setContent(c.getString(c.getColumnIndex(RECENT_CONTENT)));
			rct.setSendorrec(c.getString(c.getColumnIndex(RECENT_SENDORRECV)));
			rct.setTime(c.getString(c.getColumnIndex(RECENT_TIME)));
			rct.setGversion(c.getString(c.getColumnIndex(RECENT_GVERSION)));
			rct.setMsgtype(c.getString(c.getColumnIndex(RECENT_TYPE)));
			rct.setSessiontitle(c.getString(c.getColumnIndex(RECENT_NICKNAME)));
			_Recents.add(rct);
		}
		if (c != null) {
			c.close();
		}
		// Returns the handle to ImDBHelper's single-slot cache for the next user.
		dbHelper.free();
		return _Recents;
	}

	/**
	 * Deletes every row of one session; an unknown session id deletes nothing.
	 */
	public synchronized void deleteBySessionid(String sessionid) {
		initImDBHelper();
		db.delete(TABLE_CONTACT_RECENT_INFO, RECENT_SESSIONID + " = ?",
				new String[] { sessionid });
		dbHelper.free();
	}

	public void clearAll() {
		initImDBHelper();
		// The delete runs inside a transaction that is always marked successful, so all rows go at
		// once.
		db.beginTransaction();
		db.delete(TABLE_CONTACT_RECENT_INFO, null, null);
		db.setTransactionSuccessful();
		db.endTransaction();
		dbHelper.free();
	}

}
