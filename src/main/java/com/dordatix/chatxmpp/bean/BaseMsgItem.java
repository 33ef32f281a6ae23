/*
 * Builds and fills one chat-list row. createView inflates the sent or received layout, stores its
 * shared views in fields and nests the subclass's bubble. The same item stays on the row while the
 * row is reused, and each bindView fills the shared views and passes the rest to updateView.
 * createView must run before bindView, because it sets the fields bindView writes to.
 */
package com.dordatix.chatxmpp.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.chatxmpp.ui.BasicChatActivity;
import com.dordatix.chatxmpp.ui.HolderEventListener;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GetItemId;

/**
 * One message row of the chat list: face, name, time and (for own messages) the send status, with
 * the bubble a subclass supplies (getSubView) inside the row's "paopao" container.
 */
public abstract class BaseMsgItem {
	private HolderEventListener mHolderEventListener;
	private ImageView mFaceView;
	private TextView mNameView;
	private TextView mTimeView;
	private TextView mStatusView;

	public BaseMsgItem(HolderEventListener holderEventListener) {
		mHolderEventListener = holderEventListener;
	}

	public HolderEventListener getHolderEventListener() {
		return mHolderEventListener;
	}

	/**
	 * Inflates im_msg_send for own messages and im_msg_received for the others'.
	 */
	public View createView(Context context, boolean isSend) {
		// Inflated without a parent, so the root's own layout parameters are dropped and the list
		// supplies its own.
		View row = LayoutInflater.from(context).inflate(GetItemId.getLayoutResIDByName(context,
				isSend ? "im_msg_send" : "im_msg_received"), null);
		mFaceView = (ImageView) row.findViewById(GetItemId.getIdResIDByName(context, "im_head_icon"));
		mNameView = (TextView) row.findViewById(GetItemId.getIdResIDByName(context, "im_nick"));
		mTimeView = (TextView) row.findViewById(GetItemId.getIdResIDByName(context, "im_time"));
		mStatusView = (TextView) row.findViewById(GetItemId.getIdResIDByName(context, "msg_status"));
		((ViewGroup) row.findViewById(GetItemId.getIdResIDByName(context, "paopao"))).addView(getSubView(context));
		// Runs after the bubble is added, so the subclass can find its views from the whole row.
		initSubView(context, row);
		return row;
	}

	public void bindView(MessageModel msg, Context context, Cursor cursor, Drawable face, String name,
			BasicChatActivity.ProgressModel progress, boolean isPlaying) {
		// A null face leaves the image view as it was, which for a reused row is the face of the
		// message shown there before.
		if (face != null) {
			mFaceView.setImageDrawable(face);
		}
		mNameView.setText(name);
		mTimeView.setText(DateUtil.getFormatTimeString(context, msg.getTime()));
		// findViewById gives null when the inflated layout has no msg_status view; then no status
		// is shown.
		if (mStatusView != null) {
			mStatusView.setText(getStatusText(msg.getStatus()));
		}
		updateView(msg, context, cursor, progress, isPlaying);
	}

	private String getStatusText(String status) {
		// "1": group text waiting for the server, "5": media being uploaded
		if ("1".equals(status) || "5".equals(status)) {
			return "发送中";
		} else if ("2".equals(status)) {
			return "已发送";
		} else if ("3".equals(status)) {
			return "发送失败";
		}
		// Any other status, null included, shows an empty text.
		return "";
	}

	protected abstract View getSubView(Context context);

	protected abstract void initSubView(Context context, View convertView);

	protected abstract void updateView(MessageModel msg, Context context, Cursor cursor,
			BasicChatActivity.ProgressModel progress, boolean isPlaying);

	/**
	 * Copy, forwarding and resending are off by default; a subclass turns one on by returning
	 * true.
	 */
	protected boolean msgCanBeCopy() {
		return false;
	}

	protected boolean msgCanBeTransfer() {
		return false;
	}

	protected boolean msgCanResend() {
		return false;
	}
}
