/*
 * Implemented by BasicChatActivity and handed to every BaseMsgItem, so a bubble can reach the
 * screen for thumbnails, clicks and marking a message read.
 */
package com.dordatix.chatxmpp.ui;

import android.graphics.Bitmap;

import com.dordatix.chatxmpp.bean.MessageModel;

/**
 * Callbacks from the message bubbles (BaseMsgItem) to the chat screen.
 */
public interface HolderEventListener {
	Bitmap getFileBitmap(String filePath);

	void onFileClick(MessageModel msg);

	void setMsgAsReaded(MessageModel msg);

	void onTextClick(MessageModel msg);
}
