/*
 * Owns the per-account SQLite database. The file name is im_<xmpp account>.db, taken from the
 * account at construction time, and the schema holds t_recent and t_history; on a version change
 * both tables are dropped and recreated empty. The shared instance lends its handle through a
 * one-slot queue: getSQLiteDatabase takes it and free puts it back. close shuts the database and
 * resets this singleton and the table helper singletons, so the next getInstance rebuilds for
 * whatever account is current then.
 */
package com.dordatix.chatxmpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImDBHelper {

	private static final String TAG = "DBHelper";

	private String DATABASE_NAME_STR = "im";
	private static final String DATABASE_NAME_SUFFIX = ".db";
	private Context context = null;
	private MySQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;

	public static ImDBHelper singleton = null;
	// single-slot cache handing the shared database to one user at a time
	private BlockingQueue<SQLiteDatabase> dbCache = new ArrayBlockingQueue<SQLiteDatabase>(
			1);

	private static int VERSION = 33;
	public String getCurDBName(){
		return DATABASE_NAME_STR;
	}
	/**
	 * Double-checked lazy creation; the context from the first call is kept.
	 */
	public static ImDBHelper getInstance(Context context) {
		if (singleton == null) {
			Logger.i(TAG, "ImDBHelper init first");
			synchronized (ImDBHelper.class) {
				if (singleton == null) {
					singleton = new ImDBHelper(context);
				}
			}
		} else {
			Logger.i(TAG, "ImDBHelper init before return befored");
		}
		return singleton;
	}

	class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context) {
			super(context, DATABASE_NAME_STR + DATABASE_NAME_SUFFIX, null,
					VERSION);
		}

		public MySQLiteOpenHelper(Context context, String userid) {
			super(context, DATABASE_NAME_STR + "_" + userid
					+ DATABASE_NAME_SUFFIX, null, VERSION);
		}

		/**
		 * A failing statement is only printed, and the transaction is still marked successful, so
		 * statements that ran before it stay committed.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			try {
				Logger.e(TAG, "begin");
				db.execSQL(ContactRecentDBHelper.CREAT_CONTACT_RECENT_INFO_TABLE);
				db.execSQL("CREATE TABLE t_history( _id integer primary key autoincrement,sessionid TEXT ,historyid TEXT ,sender TEXT ,sessiontitle TEXT ,sendername TEXT ,msgtype INTEGER,gversion INTEGER ,status INTEGER ,sendorrec INTEGER ,time TEXT ,content TEXT ,attachmentsize TEXT ,attachment TEXT )");
				Logger.e(TAG, "end");
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			Logger.i(TAG,
					"oncreate(),Thread=<" + Thread.currentThread().getId()
							+ ">" + Thread.currentThread().getName());
		}

		/**
		 * Every version change drops both tables, so stored history and recent rows are lost and
		 * the tables are recreated empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table if exists "
					+ ContactRecentDBHelper.TABLE_CONTACT_RECENT_INFO);
			db.execSQL("drop table if exists "
					+ "t_history");
			onCreate(db);
		}
		
	}

	/**
	 * The name is set only here, so a different account gets its own file only through a new
	 * instance.
	 */
	public ImDBHelper(Context context) {
		this.context = context;
		DATABASE_NAME_STR = "im_"
				+ BaseApplication.im_preferenceProvider.getXmppAccount();
	}

	public void open() {
		Logger.e(TAG, "open(),Thread=<" + Thread.currentThread().getId() + ">"
				+ Thread.currentThread().getName());
		helper = new MySQLiteOpenHelper(context);
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			db = helper.getReadableDatabase();
		}
		// The slot is emptied before add because add throws when the one-slot queue is already
		// full.
		if (dbCache != null && dbCache.size() > 0) {
			dbCache.clear();
		}
		dbCache.add(db);
	}

	public SQLiteDatabase getSQLiteDatabase() {
		SQLiteDatabase sqldb = null;
		try {
			// Waits up to 500 ms for the lent handle; on timeout or interrupt it returns the
			// shared field anyway, which is null until open has run.
			sqldb = dbCache.poll(500, TimeUnit.MILLISECONDS);
			if (sqldb == null) {
				return db;
			}
			return sqldb;
		} catch (InterruptedException e) {
			Logger.e(TAG, "Take SQLiteDatabase object error", e);
			return db;
		}

	}

	/**
	 * Puts the shared handle back into the slot, dropping whatever was there.
	 */
	public void free() {
		try {
			if (dbCache.size() > 0) {
				dbCache.clear();
			}
			dbCache.offer(db, 500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Logger.e(TAG, "Put SQLiteDatabase object error", e);
		}
	}
	

	/**
	 * Requires open to have run first, since helper is set only there.
	 */
	public void close() {
		helper.close();
		dbCache.clear();
		ContactHistoryDBHelper.closeInstance();
		ContactRecentDBHelper.closeInstance();
		ImDBHelper.singleton=null;
	}


}
