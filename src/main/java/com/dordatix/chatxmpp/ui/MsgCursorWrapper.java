/*
 * Concrete BaseMsgCursorWrapper that adds nothing beyond a public constructor.
 */
package com.dordatix.chatxmpp.ui;

import android.database.Cursor;

/**
 * Cursor over t_history rows, as ImLogic hands it to the chat screens.
 */
public class MsgCursorWrapper extends BaseMsgCursorWrapper {
	public MsgCursorWrapper(Cursor cursor) {
		super(cursor);
	}
}
