/*
 * Keeps its own count, offset and position over the wrapped cursor, and turns every move into a
 * move of the wrapped cursor to offset plus position.
 */
package com.dordatix.chatxmpp.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Message list cursor that shows only the last rows of the wrapped cursor. setCount(n) keeps the
 * newest n rows (all rows when n is 0 or less, or more than there are); positions run from 0 to
 * getCount()-1 over those rows in the wrapped order.
 */
public abstract class BaseMsgCursorWrapper extends CursorWrapper {
	private int mOffset = 0;
	private int mCount;
	private int mPos = -1;

	public BaseMsgCursorWrapper(Cursor cursor) {
		super(cursor);
		// Until setCount is called, the window is every row, starting at offset 0.
		mCount = cursor.getCount();
	}

	public void setCount(int count) {
		int total = super.getCount();
		// With 50 rows, setCount(20) gives mCount 20 and mOffset 30, so position 0 is row 30;
		// setCount(0) or setCount(80) shows all 50 rows with offset 0.
		mCount = (count <= 0 || count > total) ? total : count;
		mOffset = total - mCount;
		// The window starts before its first row, so a caller must move before reading.
		mPos = -1;
	}

	/**
	 * Number of rows of the wrapped cursor, including the ones left out by setCount.
	 */
	public int getTotalCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		if (position < 0) {
			mPos = -1;
			return false;
		}
		if (position >= mCount) {
			mPos = mCount;
			return false;
		}
		mPos = position;
		// Every other move comes through here, so the offset is added in one place; a position
		// outside the window leaves the wrapped cursor where it was.
		return super.moveToPosition(mOffset + position);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mCount - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return mCount > 0 && mPos == 0;
	}

	@Override
	public boolean isLast() {
		return mCount > 0 && mPos == mCount - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		return mCount == 0 || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		return mCount == 0 || mPos == mCount;
	}
}
