/*
 * Shows a text message in a chat bubble by overriding BaseMsgItem methods. getSubView inflates the
 * bubble layout looked up by resource name, and initSubView keeps its body TextView. updateView
 * fills that view for each message, marks received unread messages as read through the holder
 * listener, and routes taps to onTextClick.
 */
package com.dordatix.chatxmpp.bean;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordatix.chatxmpp.ui.BasicChatActivity;
import com.dordatix.chatxmpp.ui.HolderEventListener;
import com.dordatix.chatxmpp.util.GetItemId;

public class TextItem extends BaseMsgItem {
	
	/**
	 * Assigned in initSubView, so that method must run before updateView.
	 */
	private TextView mMessagTextView;

	public TextItem(HolderEventListener holderEventListener) {
		super(holderEventListener);
	}

	@Override
	protected View getSubView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(GetItemId.getLayoutResIDByName(context, "im_msg_item_text_paopao"), null);
	}

	@Override
	protected void initSubView(Context context, View viewContext) {
		mMessagTextView = (TextView) viewContext.findViewById(GetItemId.getIdResIDByName(context, "msg_body"));
	}

	@Override
	protected void updateView(final MessageModel msg, Context context, Cursor cursor,
			BasicChatActivity.ProgressModel progress, boolean isPlaying) {

		String msgContent = msg.getContent();
		
		mMessagTextView.setText(msgContent);
		
		// Both getters must return non-null here; only a received message carrying the unread code
		// triggers setMsgAsReaded.
		if(msg.getSendorrec().equals(MessageModel.MESSAGE_SENDORRECEIVE_RECEIVE) && msg.getStatus().equals(MessageModel.MESSAGE_STATUS_UNREAD)){
			this.getHolderEventListener().setMsgAsReaded(msg);//如果是收到的未读消息，就更新成已读状态

		}
		
		mMessagTextView.setOnLongClickListener(null);
		// A new listener is attached on each update and captures this msg, so a reused view
		// reports the message it was last bound to.
		mMessagTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHolderEventListener().onTextClick(msg);
			}
		});
	}

	@Override
	protected boolean msgCanBeCopy() {
		return true;
	}

	@Override
	protected boolean msgCanBeTransfer() {
		return false;
	}

	@Override
	protected boolean msgCanResend() {
		return false;
	}

}
