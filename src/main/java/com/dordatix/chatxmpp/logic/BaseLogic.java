/*
 * Passes each message to every handler a screen has added, and turns content changes on chosen
 * URIs into calls to onChangeByUri. init must run before registerObserver or unRegisterObserver,
 * which use the stored context's ContentResolver. The map keeps at most one observer per URI.
 */
package com.dordatix.chatxmpp.logic;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the logic units: keeps the UI handlers added by the screens and passes every message to
 * each of them, and watches content URIs for the subclass. Each registered URI has its own
 * observer, which reports the registered URI (not the changed child URI) to onChangeByUri.
 */
public abstract class BaseLogic implements ILogic {
	private Context mLogicContext;
	/**
	 * Copy-on-write, so the send loops walk a snapshot while handlers are added or removed.
	 */
	private List<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();
	private Map<Uri, ContentObserver> mObservers = new HashMap<Uri, ContentObserver>();

	public BaseLogic() {
	}

	@Override
	public void init(Context context) {
		mLogicContext = context;
	}

	@Override
	public void addHandler(Handler handler) {
		// Adding a handler twice has no effect, so it still gets each message once.
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	@Override
	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	protected void sendEmptyMessage(int what) {
		for (Handler handler : mHandlers) {
			handler.sendEmptyMessage(what);
		}
	}

	protected void sendMessage(Message msg) {
		for (Handler handler : mHandlers) {
			// Each handler gets its own copy, since one Message object can be queued just once.
			handler.sendMessage(Message.obtain(msg));
		}
	}

	/**
	 * Descendant URIs count too: the provider notifies ".../t_history/<sessionid>/<rowid>".
	 */
	protected void registerObserver(final Uri uri) {
		// Registering a URI again replaces its observer instead of adding a second one.
		unRegisterObserver(uri);
		// With a null Handler, onChange runs on the thread that delivers the change, not the main
		// thread, so onChangeByUri must not touch views directly.
		ContentObserver observer = new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				onChangeByUri(selfChange, uri);
			}
		};
		mObservers.put(uri, observer);
		mLogicContext.getContentResolver().registerContentObserver(uri, true, observer);
	}

	protected void unRegisterObserver(Uri uri) {
		ContentObserver observer = mObservers.remove(uri);
		if (observer != null) {
			mLogicContext.getContentResolver().unregisterContentObserver(observer);
		}
	}

	protected void onChangeByUri(boolean selfChange, Uri uri) {
	}
}
