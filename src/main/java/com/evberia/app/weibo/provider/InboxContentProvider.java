/*
 * Lets another process read and write the inbox table through content URIs, though the URI itself
 * is never parsed: the caller's selection and arguments go straight to SQLite.
 */
package com.evberia.app.weibo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evberia.app.weibo.db.MyDBHelper;

/**
 * The app's inbox table (t_inbox of MyDBHelper) for the chat module, authority
 * Common.CONTENTPROVIDER_AUTHORITY: under the app name "unicomwork" ContactRecentDBHelper reads a
 * session's icon and unread count and writes the session's latest message at
 * content://com.evberia.app.weibo.db/t_inbox/<sessionid>, selecting the row with "sessionid = ?".
 * Only query and update are served; as the app's own inbox writes (InboxDBUtils.inboxCreateUpdate),
 * an update of a session without a row creates it, counting a received message as unread.
 */
public class InboxContentProvider extends ContentProvider {
	private static final String TABLE_INBOX = "t_inbox";

	@Override
	public boolean onCreate() {
		// The inbox database belongs to the logged-in user, so it is opened on first use.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return MyDBHelper.getInstance(getContext()).getReadableDatabase()
				.query(TABLE_INBOX, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = MyDBHelper.getInstance(getContext()).getWritableDatabase();
		// The returned count is the number of rows updated, so it is 0 even when the fallback
		// below inserts a new row.
		int count = db.update(TABLE_INBOX, values, selection, selectionArgs);
		if (count == 0) {
			if ("1".equals(values.getAsString("sendorreceive"))) {
				// Only a received message starts the new row with one unread; a sent one is
				// inserted without unreadnum.
				values.put("unreadnum", "1");
			}
			db.insert(TABLE_INBOX, null, values);
		}
		return count;
	}

	/**
	 * getType, insert and delete are not served: they do nothing and return null or 0.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
