/*
 * Keeps each account's chat history in the t_history table. insertHistory, updateHistory and the
 * session paged query (also used by queryAllBySessionidWithCursor) go through the ContentResolver
 * to MyContentProvider, with the session id in the URI. The other queries, counts and deletes run
 * SQL on the SQLiteDatabase held in db. Each of those direct-SQL methods first calls
 * initImDBHelper to set up db for the signed-in account, and calls dbHelper.free() once it is
 * done. One instance is shared through getInstance until closeInstance clears it.
 */
package com.dordatix.chatxmpp.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dordatix.chatxmpp.AppApplication;
import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

import java.util.ArrayList;

public class ContactHistoryDBHelper {

	public static final int HISTORY_NUM_PER_REFRESH = 10; // 每次刷新加载的历史记录条数

	public static final String HISTORY_ID = "historyid";// 消息ID

	public static final String HISTORY_TYPE = "msgtype"; // 消息类型

	public static final String HISTORY_GVERSION = "gversion";// 对应版本的群信息

	public static final String HISTORY_SESSIONID = "sessionid"; // 消息的面板ID,群聊是groupid，单聊是sender


	public static final String HISTORY_SENDORRECV= "sendorrec"; // 我发出去还是接受到的消息 0=mysend,1=others send


	public static final String HISTORY_STATUS = "status";// 消息的状态


	public static final String HISTORY_TIME = "time";// 消息时间

	public static final String HISTORY_NICKNAME = "sessiontitle"; // 面板题目


	public static final String HISTORY_SENDERID = "sender";// 消息发出者的oid地址

	public static final String HISTORY_SENDERNAME = "sendername";// 消息发出者的名字




	public static final String HISTORY_PLAYTIME = "attachmentsize"; // 附件大小，音频时为录音时间

	public static final String HISTORY_CONTENT = "content"; // 文本消息内容

	public static final String HISTORY_ATTACHMENT = "attachment"; // 消息附件地址



	public static final String TABLE_CONTACT_HISTORY_INFO = "t_history";

	/**
	 * _id grows with each insert, which gives the order queryHistory sorts by. The table sets no
	 * unique constraint on historyid; existHistoryById is the lookup for a repeated packet id.
	 */
	public static final String CREAT_CONTACT_HISTORY_INFO_TABLE = "CREATE TABLE "
			+ TABLE_CONTACT_HISTORY_INFO
			+ "( "
			+ "_id integer primary key autoincrement,"
			+ HISTORY_SESSIONID + " TEXT ,"
			+ HISTORY_ID + " TEXT ,"
			+ HISTORY_SENDERID + " TEXT ,"
			+ HISTORY_NICKNAME + " TEXT ,"
			+ HISTORY_SENDERNAME + " TEXT ,"
			+ HISTORY_TYPE + " INTEGER,"
			+ HISTORY_GVERSION + " INTEGER ,"
			+ HISTORY_STATUS + " INTEGER ,"
			+ HISTORY_SENDORRECV + " INTEGER ,"
			+ HISTORY_TIME + " TEXT ,"
			+ HISTORY_CONTENT+ " TEXT ,"
			+ HISTORY_PLAYTIME + " TEXT ,"
			+ HISTORY_ATTACHMENT
			+ " TEXT "
		    + ")";

	public static final String TAG = "ContactHistoryDBHelper";
	private Context context;
	private ImDBHelper dbHelper = null;
	private SQLiteDatabase db = null;
	private ContentResolver mResolver;

	/**
	 * Keeps the context for ImDBHelper, and the content resolver used by the insert, update and
	 * session paged-query methods.
	 */
	private ContactHistoryDBHelper(Context _context) {
		this.context = _context;
		mResolver = _context.getContentResolver();
	}

	private static ContactHistoryDBHelper instance = null;

	/**
	 * Once an instance exists, the context passed to later calls is not used.
	 */
	public static ContactHistoryDBHelper getInstance(Context context) {
		synchronized (ContactHistoryDBHelper.class) {
			if (instance == null) {
				System.currentTimeMillis();
				instance = new ContactHistoryDBHelper(context);
			} else {
				Logger.v(TAG,"ContactHistoryDBHelper is not null");
			}
			return instance;
		}
	}

	/**
	 * Only clears the shared reference. The next getInstance builds a helper with no dbHelper, so
	 * its first database call takes initImDBHelper's first-time branch.
	 */
	public static void closeInstance() {
		instance = null;
	}

	/**
	 * Sets db for the direct-SQL methods. On first use it takes ImDBHelper's database, opening it
	 * if needed. Later it fetches the helper again only when the current database name differs
	 * from "im_" plus the XMPP account, for example im_user1 while signed in as user1.
	 */
	public void initImDBHelper(){

		if(dbHelper == null)
		{
			Logger.i(TAG,"dbHelper init first");

			dbHelper = ImDBHelper.getInstance(context);
			if(dbHelper != null)
			{
				Logger.i(TAG,"dbHelper dbname="+dbHelper.getCurDBName());
				db = dbHelper.getSQLiteDatabase();
				// A null database means ImDBHelper has not opened it yet, so it is opened and
				// fetched again.
				if(db == null){
					dbHelper.open();
					db = dbHelper.getSQLiteDatabase();
				}
			}

		}else{
			Logger.i(TAG,"dbHelper has been init before");
			if(!dbHelper.getCurDBName().equals("im_"+BaseApplication.im_preferenceProvider.getXmppAccount())){
				Logger.i(TAG,"dbHelper "+dbHelper.getCurDBName()+" has been changed then reinit dbHelper");
				dbHelper = ImDBHelper.getInstance(context);
				if(dbHelper != null)
				{
					db = dbHelper.getSQLiteDatabase();
					if(db == null){
						dbHelper.open();
						db = dbHelper.getSQLiteDatabase();
					}
				}
			}else{
				Logger.i(TAG,"dbHelper "+dbHelper.getCurDBName()+" not changed ");
			}
		}

		// A missing database is only logged here; no exception is thrown.
		if(db == null){
			Logger.e(TAG, "dbHelper.getDatabase error");
		}else{
			Logger.v(TAG, "dbHelper.getDatabase ok");
		}

	}

	/**
	 * Writes through the content provider under MESSAGE_URI plus the session id. It returns the
	 * new row id parsed from the last segment of the returned Uri, or -1 when the provider returns
	 * null.
	 */
	public synchronized long insertHistory(MessageModel recentInfo,int retcode) {

		Logger.i(TAG,"ContactHistoryDBHelper.insertHistory() msgid=" + recentInfo.getHistoryid());

		ContentValues values;
		values = new ContentValues();

		values.put(HISTORY_ATTACHMENT, recentInfo.getAttachment());
		values.put(HISTORY_PLAYTIME, recentInfo.getAttachmentsize());
		values.put(HISTORY_SESSIONID, recentInfo.getSessionid());
		values.put(HISTORY_ID, recentInfo.getHistoryid());
		values.put(HISTORY_SENDERID, recentInfo.getSender());
		values.put(HISTORY_SENDERNAME, recentInfo.getSendername());
		values.put(HISTORY_CONTENT, recentInfo.getContent());
		values.put(HISTORY_SENDORRECV, recentInfo.getSendorrec());
		values.put(HISTORY_STATUS, recentInfo.getStatus());
		values.put(HISTORY_TIME, recentInfo.getTime());
		values.put(HISTORY_TYPE, recentInfo.getMsgtype());
		values.put(HISTORY_GVERSION, recentInfo.getGversion());


			// getSendorrec must return non-null. Sent messages store the user's own XMPP name as
			// the title, and received ones keep the message's sessiontitle.
			if(recentInfo.getSendorrec().equals(MessageModel.MESSAGE_SENDORRECEIVE_SEND)){
				//自己发出的消息用自己的名字
				values.put(HISTORY_NICKNAME, AppApplication.im_preferenceProvider.getXmppname());
			}else{
				values.put(HISTORY_NICKNAME, recentInfo.getSessiontitle());
			}


		Uri uri = Uri.withAppendedPath(MyContentProvider.MESSAGE_URI, recentInfo.getSessionid());
		Uri resultUri = mResolver.insert(uri,values);

		long retValue=-1;
		if(resultUri!=null)
		{
			retValue=ContentUris.parseId(resultUri);
		}
		return retValue;

	}

	//查询所有的消息记录
	public synchronized ArrayList<MessageModel> queryHistory(String sessionid,String userjid,int pageNum) {
		ArrayList<MessageModel> recentInfoList = new ArrayList<MessageModel>();

		initImDBHelper();

		Cursor cursor = null;
		// LIMIT takes offset (pageNum-1)*10 and count 10. For example, pageNum 2 gives
		// offset 10 and count 10. A pageNum of 0 or less returns every row of the session.
		if(pageNum>=1)
			cursor = db.rawQuery("select * from " + TABLE_CONTACT_HISTORY_INFO
					+" where "+HISTORY_SESSIONID+" = ? order by _id limit ?,?",
					new String[]{ String.valueOf(sessionid), (pageNum-1) * HISTORY_NUM_PER_REFRESH +"" , HISTORY_NUM_PER_REFRESH +""});
		else
			cursor = db.rawQuery("select * from " + TABLE_CONTACT_HISTORY_INFO +" where "+HISTORY_SESSIONID+" =? ", new String[]{ String.valueOf(sessionid) });

			// Only content, time, sender, sender name, session id, type, history id and title are
			// copied, so status, direction, the attachment fields and group version stay null in
			// the returned models.
			while (cursor.moveToNext()) {

			MessageModel recent = new MessageModel();
			recent.setContent(cursor.getString(cursor.getColumnIndex(HISTORY_CONTENT)));
			recent.setTime(cursor.getString(cursor.getColumnIndex(HISTORY_TIME)));
			recent.setSender(cursor.getString(cursor.getColumnIndex(HISTORY_SENDERID)));
			recent.setSendername(cursor.getString(cursor.getColumnIndex(HISTORY_SENDERNAME)));
			recent.setSessionid(cursor.getString(cursor.getColumnIndex(HISTORY_SESSIONID)));
			recent.setMsgtype(cursor.getString(cursor.getColumnIndex(HISTORY_TYPE)));
			recent.setHistoryid(cursor.getString(cursor.getColumnIndex(HISTORY_ID)));
			recent.setSessiontitle(cursor.getString(cursor.getColumnIndex(HISTORY_NICKNAME)));

			recentInfoList.add(recent);
		}
		cursor.close();

		// Freed only after the cursor has been read and closed.
		dbHelper.free();
		
		return recentInfoList;
	}
	
	//查询所有相关联的系统消息信息
	public Cursor queryAllBySessionidWithCursor(String userSysId,String sessionid) {
		Logger.i(TAG, "queryAllBySessionidWithCursor(" + userSysId + "," + sessionid + ")");
		// Asks for page 1 with a per-page count of -1, which the session overload places in the
		// URI as sessionid/1|-1.
		Cursor cursor = queryForPageWithCursor(userSysId, sessionid, 1, -1);
		return cursor;
	}
	
	//查询所有相关联的群组消息信息
	public Cursor queryAllByGroupIdWithCursor(String userSysId, String groupId, String groupcreator) {
		Logger.i(TAG, "queryAllByGroupIdWithCursor(" + userSysId + "," + groupId + "," + groupcreator + ")");
		// The group overload called here filters on the group id alone.
		Cursor cursor = queryForPageWithCursor(userSysId, groupId, groupcreator, 1, -1);
		return cursor;
	}

	//查询会话的所有的未读的语音消息
	public Cursor queryUnreadAudio(String uid) {
		initImDBHelper();
		// Matches rows of one session whose type is the voice code and whose status is the unread
		// code, both compared as quoted strings; the caller must close the returned cursor.
		Cursor cursor = db.rawQuery("select * from " + TABLE_CONTACT_HISTORY_INFO+" where sessionid=?"+" and msgtype= '"+MessageModel.MESSAGE_TYPE_VOICE+"'"+" and status= '"+MessageModel.MESSAGE_STATUS_UNREAD+"'", new String[]{ String.valueOf(uid) });

		dbHelper.free();
		return cursor;
	}
	
	/**
	 * 通过ContentProvider分页查询某个会话ID的聊天历史记录
	 */
	public Cursor queryForPageWithCursor(String myuid,String sessionid, int currentPage, int perPageCount) {
		Cursor cursor = null;
		try {
			// The path is the session id, a slash, then page|count. For example, session s1, page
			// 2 and 10 per page give MESSAGE_PAGE_URI/s1/2|10.
			Uri uri = Uri.withAppendedPath(MyContentProvider.MESSAGE_PAGE_URI,
					new StringBuilder(String.valueOf(sessionid)).append("/").append(currentPage).append("|").append(perPageCount).toString());
			Logger.v(TAG, "queryForPageWithCursor -------" + uri);
			cursor = mResolver.query(uri, null, null, null, null);
			Logger.v(TAG, "queryForPageWithCursor +++++++" + (cursor==null));
		} catch (Exception e) {
			Logger.e(TAG, "mResolver.query(uri..) error!", e);
		}

		return cursor;
	}


	/**
	 * Returns every row whose sessionid equals groupid; the other parameters do not affect the
	 * query, and the caller must close the cursor.
	 */
	public Cursor queryForPageWithCursor(String userSysId, String groupid, String groupcreator, int currentPage, int perPageCount) {
		initImDBHelper();

		Cursor cursor = db.rawQuery("select * from " + TABLE_CONTACT_HISTORY_INFO+" where sessionid=?", new String[]{ String.valueOf(groupid) });

		dbHelper.free();
		return cursor;
	}

	/**
	 * status is parsed with Integer.parseInt, so it must be a decimal integer or a
	 * NumberFormatException is thrown. A negative value such as "-1" rewrites the row from
	 * recentInfo but leaves sessiontitle and gversion as they were. A zero or positive value such
	 * as "2" writes only historyid and that status. In both cases the row is matched by historyid
	 * under MESSAGE_URI plus the session id, and the number of updated rows is returned.
	 */
	public synchronized int updateHistory(MessageModel recentInfo,String status) {

		Logger.i(TAG,"ContactHistoryDBHelper.updateHistory() historyid=" + recentInfo.getHistoryid());
		
		ContentValues values;
		values = new ContentValues();

		//如果更新的状态是负数，那么就更新整个记录。
		if(Integer.parseInt(status)<0){

		values.put(HISTORY_ATTACHMENT, recentInfo.getAttachment());
		values.put(HISTORY_PLAYTIME, recentInfo.getAttachmentsize());
		values.put(HISTORY_SENDERID, recentInfo.getSender());
		values.put(HISTORY_SENDERNAME, recentInfo.getSendername());
		values.put(HISTORY_SESSIONID, recentInfo.getSessionid());
		values.put(HISTORY_CONTENT, recentInfo.getContent());
		values.put(HISTORY_SENDORRECV, recentInfo.getSendorrec());
		values.put(HISTORY_TIME, recentInfo.getTime());
		values.put(HISTORY_TYPE, recentInfo.getMsgtype());
		values.put(HISTORY_ID, recentInfo.getHistoryid());
		values.put(HISTORY_STATUS, recentInfo.getStatus());
		}else{//如果更新的状态不是负数，那么只要把status更新就可以。

			values.put(HISTORY_ID, recentInfo.getHistoryid());
			values.put(HISTORY_STATUS, status);

		}

		int result;

		//如果更新的状态是负数，那么就更新整个记录。
		if(Integer.parseInt(status)<0){
		// Both branches build this same URI and selection; they differ only in what they log.
		Uri uri = Uri.withAppendedPath(MyContentProvider.MESSAGE_URI, recentInfo.getSessionid());
		result = mResolver.update(uri, values, HISTORY_ID + "=?", new String[]{ String.valueOf(recentInfo.getHistoryid()) });
			Logger.v(TAG, "update history result=" + result +
					", msghistoryid=" + recentInfo.getHistoryid() + ",status="+recentInfo.getStatus());
		}else{//如果更新的状态不是负数，那么只要把status更新就可以。
			Uri uri = Uri.withAppendedPath(MyContentProvider.MESSAGE_URI, recentInfo.getSessionid());
			result = mResolver.update(uri, values, HISTORY_ID + "=?", new String[]{ String.valueOf(recentInfo.getHistoryid()) });
			Logger.v(TAG, "update2 history result=" + result +
					", msghistoryid=" + recentInfo.getHistoryid() + ",status="+status);
		}


		return result;

	}

	//查询某个用户总共的未读消息的数量
	public int getUnreadCountByUid(String uid) {
		// Stays -1 when the count query returns no first row.
		int num = -1;
		long begintime=System.currentTimeMillis();
		Logger.v(TAG,"getUnreadCountByUid begin="+begintime);

		initImDBHelper();
		Logger.v(TAG,"getCurDBName="+dbHelper.getCurDBName());
		// The read runs inside a transaction that is marked successful and ended before the method
		// returns.
		db.beginTransaction();
		Logger.v(TAG,"dbHelper.getSQLiteDatabase() end="
				+(System.currentTimeMillis()-begintime));
		// With no uid, the count covers unread rows of every session in this account's database.
		if (StringUtil.isNullOrEmpty(uid)) { //分类查找，如果没有用户id
			Cursor cursor = db.rawQuery("select count(*) from " + TABLE_CONTACT_HISTORY_INFO
					+ " where status='"+MessageModel.MESSAGE_STATUS_UNREAD+"' ", null);
			if (cursor != null && cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
			Logger.v(TAG,"search db  end="+(System.currentTimeMillis()-begintime));
		} else {
			Cursor cursor = db.rawQuery("select count(*) from " + TABLE_CONTACT_HISTORY_INFO
					+ " where status='"+MessageModel.MESSAGE_STATUS_UNREAD+"'"
					+" and "
					+HISTORY_SESSIONID+"=?", new String[]{ String.valueOf(uid) });
			if (cursor != null && cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		}
		db.setTransactionSuccessful();

		db.endTransaction();

		dbHelper.free();

		long endtime=System.currentTimeMillis();
		Logger.v(TAG,"getUnreadCountByUid end="+(endtime-begintime));

		return num;

	}

	// 在所有的消息记录中查找该报文是否已经存在，避免重复接收，用在接受消息
	public synchronized int existHistoryById(String packetId) {

		initImDBHelper();

		db.beginTransaction();
		Cursor cursor = db.rawQuery("select * from " + TABLE_CONTACT_HISTORY_INFO
				+ " where "+HISTORY_ID+" = ?", new String[]{ String.valueOf(packetId) });
		// This count is the number of rows carrying packetId as their history id, so 0 means the
		// packet is new and any larger number means it was already stored.
		int retvalue=cursor.getCount();
		cursor.close();
		Logger.v(TAG,"history里面id="+ packetId+"的数目是"+retvalue);

		db.setTransactionSuccessful();
		db.endTransaction();
		dbHelper.free();
		return retvalue;
	}

	//删除某个session的所有数据
	public synchronized void deleteByUid(String sessionid) {

		initImDBHelper();

		// Deletes directly on the database rather than through the content provider.
		db.delete(TABLE_CONTACT_HISTORY_INFO, HISTORY_SESSIONID + " =?", new String[]{ String.valueOf(sessionid) });

		dbHelper.free();
	}
	

	public void clearAll() {

		initImDBHelper();

		db.beginTransaction();
		// A null where clause deletes every row of the table in the current account's database.
		db.delete(TABLE_CONTACT_HISTORY_INFO, null,null);
		db.setTransactionSuccessful();
		db.endTransaction();
		dbHelper.free();

	}

}
