/*
 * Exposes the per-account chat history table t_history and the recent-session table t_recent
 * through a content provider. Every query, insert, delete and update first calls initImDBHelper.
 * That method gets the ImDBHelper singleton and its SQLiteDatabase on first use. It replaces them
 * when the database name stops matching "im_" plus the current XMPP account, or when the cached
 * helper is no longer the singleton. Each call then dispatches on the URIMATCHER code. Inserts and
 * updates notify observers on a URI with a number appended, while delete notifies on the request
 * URI itself. A URI that a method's switch does not handle yields null or 0.
 */
package com.dordatix.chatxmpp.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

public class MyContentProvider extends ContentProvider {
	private static final String TAG = "MyContentProvider";	
	
	// Use the UriMatcher to see what kind of query we have and format the db accordingly
    public static final int MESSAGE = 16;
    public static final int MESSAGE_ITEM = 17;
    public static final int MESSAGE_PAGE = 18;

    public static final int RECENT_ITEM = 19;
    
    public static final int CHATROOMMESSAGE_ITEM = 20;
    public static final int CHATROOMRECENT_ITEM = 21;
    public static final int CHATROOMMESSAGE_PAGE = 22;
    
    public static final int GROUP_ITEM = 23;
    public static final int MESSAGE_SMS = 24;
    public static final int MESSAGE_SMS_ITEM = 25;
    
    public static final int RECENT_SMS_ITEM = 32;
    public static final int MESSAGE_SMS_PAGE = 33;
    
	private Context context;
	private String userId;

	//*****************************consts define begin***********************************
	public static final String AUTHORITY = "com.dordatix.chatxmpp.db";
	/**
	 * MESSAGE_URI matches the MESSAGE code as it is. MESSAGE_PAGE_URI only matches once two more
	 * segments are appended: the session id and "page|count".
	 */
	public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/t_history");
    public static final Uri RECENT_URI = Uri.parse("content://" + AUTHORITY + "/t_recent");
    public static final Uri MESSAGE_PAGE_URI = Uri.parse("content://" + AUTHORITY + "/message_page");
    public static final Uri CHATROOM_MESSAGE_PAGE_URI = Uri.parse("content://" + AUTHORITY + "/chatroommessage_page");
        
    //*****************************consts define end***********************************
	   
	// Creates a UriMatcher object.
    private static final UriMatcher URIMATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    static {
        URIMATCHER.addURI(AUTHORITY, "t_history", MESSAGE);
        URIMATCHER.addURI(AUTHORITY, "t_history/*", MESSAGE_ITEM);
        URIMATCHER.addURI(AUTHORITY, "t_recent/*", RECENT_ITEM);
        URIMATCHER.addURI(AUTHORITY, "message_page/*/*", MESSAGE_PAGE);
        URIMATCHER.addURI(AUTHORITY, "message_sms_page/*/*", MESSAGE_SMS_PAGE);
    }
    
    /**
     * The resolver, helper and database are kept in fields and shared by every call on this
     * provider instance.
     */
    private ContentResolver resolver = null;
    
    private ImDBHelper dbHelper = null;
    
    private SQLiteDatabase db = null;
    
	@Override
	public boolean onCreate() {
		
		// Only the context and resolver are cached here; the database is opened lazily by the
		// first request through initImDBHelper.
		context = getContext();
        resolver = context.getContentResolver();

	    return true;
	}	
	
	/**
	 * 初始化dbhelper，当前账号对应的数据库名变化时重新初始化
	 */
	public void initImDBHelper(){
	    
	    // On first use, if the helper has no open database yet, open() is called and the database
	    // is fetched again.
	    if(dbHelper == null){
	        Logger.i(TAG, "dbHelper init first");
	        dbHelper = ImDBHelper.getInstance(context);    
	        if(dbHelper != null){
	            db = dbHelper.getSQLiteDatabase();
	            if (db == null) {
	                dbHelper.open();
	                db = dbHelper.getSQLiteDatabase();
	            }
	        }
	                   
	      }else{
	          Logger.i(TAG, "dbHelper has been init before");
	          // Name the current account's database should have, e.g. account "u1" gives "im_u1".
	          String accountdb = "im_"+BaseApplication.im_preferenceProvider.getXmppAccount();
	          // ImDBHelper.close() closes the cached helper's database and drops the singleton.
	          if(!dbHelper.getCurDBName().equals(accountdb) || dbHelper != ImDBHelper.singleton){
	              Logger.i(TAG, "dbHelper "+dbHelper.getCurDBName()+" has been changed then reinit dbHelper");
	              //reset db
	              dbHelper = ImDBHelper.getInstance(context); 
	              if(dbHelper != null){
	                  db = dbHelper.getSQLiteDatabase();
	                  if (db == null) {
	                      dbHelper.open();
	                      db = dbHelper.getSQLiteDatabase();
	                  }
	              }
	          }else{
	              Logger.i(TAG, "dbHelper "+dbHelper.getCurDBName()+" not changed ");
	        }
	    }  
	    
	    // A null db is only logged here; the calling method goes on with whatever db holds.
	    if(db == null){
	        Logger.e(TAG, "dbHelper.getDatabase error");
	    }else{
	        Logger.v(TAG, "dbHelper.getDatabase ok");
	    }
	}
	

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
         initImDBHelper();
		 
		 // The account is read again on every call, with "" when the preference is unset.
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		 userId = prefs.getString("account","");
        
        Logger.i(TAG, "begin query...   uri==> "+uri);
        
        Cursor cur = null;
        
        switch (URIMATCHER.match(uri)) {
        case MESSAGE:
        	// The whole table, filtered and ordered as the caller asks.
        	cur = db.query("t_history", projection, selection, selectionArgs, null, null, sortOrder);
        	break;
        case MESSAGE_PAGE:
            // For a path like "/message_page/s1/2|20", split("/") gives ["", "message_page", "s1",
            // "2|20"], so index 2 is the session id and index 3 is the page spec.
            String[] tempMsg = uri.getPath().split("/");
            String sessionid = tempMsg[2];//message session id
            // page info: currentPage|perPageCount
            tempMsg = tempMsg[3].split("\\|");
            // Integer.valueOf throws NumberFormatException when either part of the page spec is
            // not numeric.
            int currentPage = Integer.valueOf(tempMsg[0]); // from 1
            int perPageCount = Integer.valueOf(tempMsg[1]);// -1 means no paging

            String tempMsgPageSql = "SELECT * FROM t_history WHERE sessionid=? ORDER BY _id";
            
            String msgPageSql = tempMsgPageSql;
            
            // A count of -1 leaves the SQL without LIMIT, so the whole session is returned in _id
            // order.
            if(perPageCount == -1){
                
            }else{
                // Page numbers below 1 are clamped to the first page.
                if (currentPage < 1) {
                    currentPage = 1;
                }
                // Example: page 3 with 20 per page gives "LIMIT 40, 20" in SQLite's offset, count
                // form. It skips 40 rows and returns rows 41 to 60.
                int start = (currentPage-1)*perPageCount;
                int end = perPageCount;
                msgPageSql = tempMsgPageSql + " LIMIT " + start + ", " + end;                               
            }
            
            Logger.i(TAG, "MESSAGE_PAGE,sql="+msgPageSql);
            if(db == null){
                Logger.e(TAG, "db == null error");
            }else{
                Logger.v(TAG, "db != null ok");
            }
            // The session id is passed as a bound argument, not spliced into the SQL.
            cur = db.rawQuery(msgPageSql, new String[] { sessionid });
            break;

        default:
        	 break;

        }                    
		return cur;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
         initImDBHelper();
		 
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		 userId = prefs.getString("account","");
         Logger.i(TAG, "begin insert...   uri==> "+uri);
         long rowId = 0;
         Uri newUri = null;
         switch(URIMATCHER.match(uri)){
             case MESSAGE:
                 Logger.v(TAG, "MyContentProvider insert MESSAGE...");
                 // SQLiteDatabase.insert returns -1 on failure, hence the rowId >= 0 test; MESSAGE
                 // and MESSAGE_ITEM both write to t_history and differ only in logging.
                 rowId = db.insert("t_history", null,initialValues);
                 if (rowId >= 0) {
                     // append the rowid to the URI for this user to send back
                     newUri = ContentUris.withAppendedId(uri, rowId);
                     Logger.i(TAG, "newUri ==>"+newUri);
                     // notify system listeners of data changed
                     resolver.notifyChange(newUri, null);
                 } else {
                     // A failed insert is thrown as SQLiteException rather than returned as null.
                     throw new SQLiteException("Unable to insert " + initialValues + " for " + uri);
                 }
                 break;
             case RECENT_ITEM:
                 Logger.v(TAG, "MyContentProvider insert RECENT_ITEM...");
                 // The segment after t_recent in the URI does not affect which row is written;
                 // only initialValues do.
                 rowId = db.insert("t_recent", null,initialValues);
                 if (rowId >= 0) {
                     // append the rowid to the URI for this user to send back
                     newUri = ContentUris.withAppendedId(uri, rowId);
                     Logger.i(TAG, "newUri ==>"+newUri);
                     // notify system listeners of data changed
                     resolver.notifyChange(newUri, null);
                 } else {
                     throw new SQLiteException("Unable to insert " + initialValues + " for " + uri);
                 }
                 break;	    
             case MESSAGE_ITEM:
                 Logger.v(TAG, "MyContentProvider insert MESSAGE_ITEM...messageid="+initialValues.getAsString("historyid"));
                 rowId = db.insert("t_history", null,initialValues);
                 if (rowId >= 0) {
                     // append the rowid to the URI for this user to send back
                     newUri = ContentUris.withAppendedId(uri, rowId);
                     Logger.i(TAG, "newUri ==>"+newUri);
                     // notify system listeners of data changed
                     resolver.notifyChange(newUri, null);
                 } else {
                     throw new SQLiteException("Unable to insert " + initialValues + " for " + uri);
                 }
                 break;
             default:
                 Logger.v(TAG, "MyContentProvider default...");
        	 break;
         }
        return newUri;	    
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		
         initImDBHelper();
		 
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		 userId = prefs.getString("account","");
         Logger.i(TAG, "begin delete...   uri==> "+uri);
         int count = 0;
         switch (URIMATCHER.match(uri)) {   
             case MESSAGE:
	        // Only MESSAGE and RECENT_ITEM delete rows, using the caller's where clause; every
	        // other code leaves count at 0.
	        count = db.delete("t_history", where, whereArgs);      	         
	        	 break;
             case RECENT_ITEM:
                 count = db.delete("t_recent", where, whereArgs);      	         
	        	 break;
        	
        	 default:
        	 break;
         }
         // The change notification is sent for every URI, even when nothing matched or no row was
         // deleted.
         resolver.notifyChange(uri, null);
         return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
         initImDBHelper();
        
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		 userId = prefs.getString("account","");
         Logger.i(TAG, "begin update...   uri==> "+uri);
         int count = 0;
         Uri newUri = null;
         switch (URIMATCHER.match(uri)) {   	
             // MESSAGE only logs; no row changes and 0 is returned.
             case MESSAGE:
	        	 Logger.i(TAG, "update MESSAGE");
	        	 break;
             case MESSAGE_ITEM:
                 
                 Logger.i(TAG, "update MESSAGE_ITEM historyid="+values.getAsString("historyid"));
                 // Without a historyid in values, the caller's selection drives a general update.
                 // With one, only the status column of the rows with that historyid is set.
                 if(StringUtil.isNullOrEmpty(values.getAsString("historyid"))){
                     Logger.i(TAG, "Message_item state1");  
                     count = db.update("t_history", values, selection, selectionArgs);    
                     // The appended number is the count of rows changed, not a row id.
                     newUri = ContentUris.withAppendedId(uri, count);
                     Logger.i(TAG, "newUri ==>"+newUri);                             
                     // notify system listeners of data changed
                     resolver.notifyChange(newUri, null);
                 } else{
                      Logger.i(TAG, "Message_item state2");
                      // Only "status" is taken from values on this path; getAsInteger gives null
                      // when it is missing, which becomes the SQL literal null.
                      String sql = "update t_history set status="+values.getAsInteger("status")+" where historyid=?";
                      Logger.i(TAG, ""+sql);
                      db.execSQL(sql, new Object[] { values.getAsString("historyid") });
                      // execSQL reports no row count, so count stays 0 here: the URI ends in /0
                      // and the method returns 0.
                      newUri = ContentUris.withAppendedId(uri, count);
                      Logger.i(TAG, "newUri2 ==>"+newUri);                             
                      // notify system listeners of data changed
                      resolver.notifyChange(newUri, null);
                  }                
             	 break;
             case RECENT_ITEM:
                 Logger.i(TAG, "update RECENT_ITEM");
                 // Updates t_recent with the caller's selection, then appends the changed-row
                 // count to the notified URI.
                 count = db.update("t_recent", values, selection, selectionArgs);   
                 newUri = ContentUris.withAppendedId(uri, count);
                 Logger.i(TAG, "newUri ==>"+newUri);                             
                 // notify system listeners of data changed
                 resolver.notifyChange(newUri, null);
             	 
             	 break;
             	 default:
             	break;
         }
		
		return count;
	}

	
}
