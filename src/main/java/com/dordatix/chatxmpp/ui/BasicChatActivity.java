/*
 * Runs one chat. onCreate wires the title, the message list and the bottom bar, adds the
 * activity's handler to ImLogic, lets the subclass load its session and shows the newest messages.
 * Typed text, recorded media, gallery photos, camera shots and picked files all end in the
 * subclass's send or sendMediaMsg. The list is never updated in place: each database refresh or
 * scroll to the top builds a new adapter over a fresh cursor limited to mMsgCount rows and closes
 * the old one. Message rows call back through the HolderEventListener methods.
 */
package com.dordatix.chatxmpp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.chatxmpp.BaseApplication;
import com.dordatix.chatxmpp.MyBaseActivity;
import com.dordatix.chatxmpp.bean.BaseAttachBean;
import com.dordatix.chatxmpp.bean.BaseMsgItem;
import com.dordatix.chatxmpp.bean.FileItem;
import com.dordatix.chatxmpp.bean.MessageModel;
import com.dordatix.chatxmpp.bean.TextItem;
import com.dordatix.chatxmpp.db.ContactHistoryDBHelper;
import com.dordatix.chatxmpp.db.FusionMessage.ChatMessageType;
import com.dordatix.chatxmpp.db.FusionMessage.XmppMessage;
import com.dordatix.chatxmpp.logic.IImLogic;
import com.dordatix.chatxmpp.logic.LogicBuilder;
import com.dordatix.chatxmpp.ui.bottom.ChatBottomView;
import com.dordatix.chatxmpp.util.DateUtil;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;
import com.dordatix.chatxmpp.util.UriUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen (layout im_main): title bar, message list and ChatBottomView. Subclasses supply the
 * session (initData), its message cursor (buildMsgAdapter) and the send paths. ImLogic's messages
 * reach handleStateMessage through this activity's handler.
 */
public abstract class BasicChatActivity extends MyBaseActivity implements HolderEventListener {
	private static final String TAG = "BasicChatActivity";
	/**
	 * Request code of the file picker, checked in onActivityResult next to ChatBottomView's
	 * REQUEST_IMAGE and REQUEST_CAMERA.
	 */
	private static final int REQUEST_FILE = 0x0000030B;

	protected ChatBottomView mBottomView;
	protected View tv_groupright;
	private ListView mListView;
	/**
	 * Replaced, not updated, by each refreshList.
	 */
	private BaseMsgAdapter mAdapter;
	/** newest messages shown; grows by HISTORY_NUM_PER_REFRESH when the list is scrolled to the top */
	private int mMsgCount = ContactHistoryDBHelper.HISTORY_NUM_PER_REFRESH;
	/**
	 * The camera writes to this file itself, so the path is kept here and onActivityResult sends
	 * the shot without reading the result intent.
	 */
	private String mCameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetItemId.getLayoutResIDByName(context, "im_main"));
		initTitle();
		tv_groupright = findViewById(GetItemId.getIdResIDByName(context, "tv_groupright"));
		tv_groupright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});
		mListView = (ListView) findViewById(GetItemId.getIdResIDByName(context, "msg_history"));
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when scrolling has stopped at the very top and the database holds
				// more rows than are shown; with no adapter yet, nothing happens.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && mAdapter != null
						&& ((BaseMsgCursorWrapper) mAdapter.getCursor()).getTotalCount() > mMsgCount) {
					mMsgCount += ContactHistoryDBHelper.HISTORY_NUM_PER_REFRESH;
					// With a step of 20 and 20 of 45 rows shown, mMsgCount becomes 40, the list
					// goes from 20 to 40 rows, and setSelection(20) puts the row that was on top
					// back at the top.
					int before = mAdapter.getCount();
					refreshList();
					mListView.setSelection(mAdapter.getCount() - before);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mBottomView = (ChatBottomView) findViewById(GetItemId.getIdResIDByName(context, "chat_bottom"));
		String account = BaseApplication.im_preferenceProvider.getXmppAccount();
		// Passes the logged-in account's voice and image folders, and the root view, to the bottom
		// bar.
		mBottomView.setInitParam(this, UriUtil.getLocalStorageDir(account, UriUtil.LocalDirType.VOICE),
				UriUtil.getLocalStorageDir(account, UriUtil.LocalDirType.IMAGE),
				findViewById(GetItemId.getIdResIDByName(context, "root_view")));
		mBottomView.setOnSendMessageListener(new ChatBottomView.onSendMessageListener() {
			@Override
			public void sendText(String text) {
				send(text);
			}
		});
		mBottomView.setOnSendMediaListener(new ChatBottomView.onSendMediaListener() {
			@Override
			public void sendMedia(String url, MessageModel attach) {
				// Media recorded in the bottom bar is sent with empty text.
				sendMediaMsg("", url, attach);
			}
		});
		mBottomView.setOnOpenChooseListener(new ChatBottomView.onOpenChooseListener() {
			@Override
			public void openPhoto() {
				// The pick returns a content URI; onActivityResult copies it to a local file
				// before sending.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						ChatBottomView.REQUEST_IMAGE);
			}

			@Override
			public void openCamera(String filepath) {
				mCameraPath = filepath;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filepath)));
				startActivityForResult(intent, ChatBottomView.REQUEST_CAMERA);
			}

			@Override
			public void openFile() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any MIME type is allowed, but the content must be openable as a stream, because
				// onActivityResult reads it with openInputStream.
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQUEST_FILE);
			}
		});

		// The handler is added before initData and the first refresh, so refresh messages sent
		// while the session loads already reach this screen.
		getImLogic().addHandler(handler);
		initData();
		registerObserver();
		refreshList();
		// Starts at the newest message, which is the last row.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate in reverse order; changeCursor(null) closes the last cursor.
		unregisterObserver();
		getImLogic().removeHandler(handler);
		stopPlayAudio();
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	/**
	 * Looked up on every call through LogicBuilder with the application context.
	 */
	protected IImLogic getImLogic() {
		return (IImLogic) LogicBuilder.getInstance(getApplicationContext()).getLogicByInterfaceClass(IImLogic.class);
	}

	/**
	 * Rebuilds the list from the database with the current message count; the old cursor is closed.
	 */
	private void refreshList() {
		BaseMsgAdapter old = mAdapter;
		mAdapter = buildMsgAdapter(mMsgCount);
		// The new adapter is set before the old cursor is closed, so the list never draws from a
		// closed cursor.
		mListView.setAdapter(mAdapter);
		if (old != null) {
			old.changeCursor(null);
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		handleStateMessage(msg);
	}

	/**
	 * mMsgCount is kept across a refresh, so rows loaded by scrolling up stay; the list still
	 * jumps to the newest message.
	 */
	protected void handleStateMessage(Message msg) {
		switch (msg.what) {
		case ChatMessageType.MSGTYPE_MSG_REFRESH: // 数据库变化，刷新列表
			refreshList();
			mListView.setSelection(mAdapter.getCount() - 1);
			break;
		case XmppMessage.XMPP_CHAT_SEND_ERROR:
			showToast("发送失败");
			break;
		case XmppMessage.XMPP_PIC_UPLOAD_ERROR:
			showToast("上传文件出错");
			break;
		case ChatMessageType.MSGTYPE_AUDIOFILE_NOEXIST:
			showToast("语音文件不存在");
			break;
		case ChatMessageType.MSGTYPE_AUDIOFILE_EROOR:
			showToast("语音文件无法读取");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLeftClick(View v) {
		onLeftButtonClick();
	}

	@Override
	protected void onRightClick(View v) {
		onRightButtonClick();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		((TextView) findViewById(GetItemId.getIdResIDByName(context, "TitleText"))).setText(title);
	}

	protected void setTitleButtonString(String left, String right) {
		((TextView) findViewById(GetItemId.getIdResIDByName(context, "common_title_left"))).setText(left);
		((TextView) findViewById(GetItemId.getIdResIDByName(context, "common_title_right"))).setText(right);
	}

	protected void showRightButton() {
		tv_groupright.setVisibility(View.VISIBLE);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Without a chat partner id only text can be typed: the plus panel (photo, camera, file) goes.
	 */
	protected void setChatMoreUnable() {
		mBottomView.setMoreStatus(false);
	}

	@Override
	public void onEditTextOutsideClick(View v, MotionEvent ev) {
		mBottomView.onEditTextOutsideClick(v, ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot sends nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == ChatBottomView.REQUEST_CAMERA) {
			// The camera has already written the shot to mCameraPath.
			sendAttach(mCameraPath, MessageModel.MESSAGE_TYPE_IMG);
		} else if (requestCode == ChatBottomView.REQUEST_IMAGE) {
			// A gallery pick is copied to a fresh image path from ImLogic and is sent only if the
			// copy succeeded.
			String path = getImLogic().getImageFilePath(null);
			if (copyToFile(data.getData(), path)) {
				sendAttach(path, MessageModel.MESSAGE_TYPE_IMG);
			}
		} else if (requestCode == REQUEST_FILE) {
			// Picked files are copied into the account's download folder under their display name;
			// FileOutputStream overwrites a file of the same name there.
			String path = UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(),
					UriUtil.LocalDirType.DOWNLOAD) + getDisplayName(data.getData());
			if (copyToFile(data.getData(), path)) {
				sendAttach(path, MessageModel.MESSAGE_TYPE_FILE);
			}
		}
	}

	private String getDisplayName(Uri uri) {
		// Asks the provider for the display name; with no cursor, no row or an empty name, the
		// URI's last path segment is used instead.
		Cursor c = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		String name = null;
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return StringUtil.isNullOrEmpty(name) ? uri.getLastPathSegment() : name;
	}

	/**
	 * The picked content is copied into the account's storage, under the name it is uploaded with.
	 */
	private boolean copyToFile(Uri uri, String path) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB blocks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			// The failure is logged and shown as a toast, and the false return keeps the caller
			// from sending.
			Logger.e(TAG, "copy " + uri + " failed", e);
			showToast("文件读取失败");
			return false;
		}
	}

	/**
	 * Image ("2") and file ("8") messages: the attachment address is where the upload puts the file.
	 */
	private void sendAttach(String localpath, String msgtype) {
		File file = new File(localpath);
		MessageModel media = new MessageModel();
		media.setMsgtype(msgtype);
		// The size is in bytes, stored as text; File.length gives 0 for a missing file.
		media.setAttachmentsize(String.valueOf(file.length()));
		// File messages take the file upload address and every other type here takes the attach
		// one, both built from the bare file name.
		media.setAttachment(MessageModel.MESSAGE_TYPE_FILE.equals(msgtype)
				? BaseApplication.im_preferenceProvider.getUPLOAD_FILE_URL(file.getName())
				: BaseApplication.im_preferenceProvider.getUPLOAD_ATTACH_URL(file.getName()));
		media.setTime(DateUtil.getCurrentDateString());
		sendMediaMsg("", localpath, media);
	}

	/**
	 * Thumbnail of an image attachment already in the account's image folder; null otherwise.
	 */
	@Override
	public Bitmap getFileBitmap(String filePath) {
		// A null or empty path gets no thumbnail.
		if (StringUtil.isNullOrEmpty(filePath)) {
			return null;
		}
		// Keeps the part after the last slash, so a URL and a full path both map into the image
		// folder; with no slash, lastIndexOf is -1 and the whole string is kept.
		String local = UriUtil.getLocalStorageDir(BaseApplication.im_preferenceProvider.getXmppAccount(),
				UriUtil.LocalDirType.IMAGE) + filePath.substring(filePath.lastIndexOf("/") + 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size first, then decodes again, scaled down so the longer side is near
		// 120 pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(local, options);
		// A 1600x1200 image gives 1600/120 = 13; anything under 120 pixels gives 0, which is
		// raised to 1; a missing file reports -1 and also gives 1, and the second decode then
		// returns null.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 120);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(local, options);
	}

	/**
	 * Voice plays; an image or file opens from its local copy, or from its address when there is none.
	 */
	@Override
	public void onFileClick(MessageModel msg) {
		String localpath = msg.getLocalAttachPath();
		// Voice messages are played with the history id as the attachment name.
		if (MessageModel.MESSAGE_TYPE_VOICE.equals(msg.getMsgtype())) {
			startPlayAudio(new BaseAttachBean(msg.getHistoryid(), localpath));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// An image with a local copy is offered to image viewers and any other local file to any
		// app; with no local copy, the attachment address is opened.
		if (localpath != null && new File(localpath).exists()) {
			intent.setDataAndType(Uri.fromFile(new File(localpath)),
					MessageModel.MESSAGE_TYPE_IMG.equals(msg.getMsgtype()) ? "image/*" : "*/*");
		} else {
			intent.setData(Uri.parse(msg.getAttachment()));
		}
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast("没有可以打开此文件的应用");
		}
	}

	/**
	 * Text bubbles do nothing on click unless a subclass overrides this.
	 */
	@Override
	public void onTextClick(MessageModel msg) {
	}

	public abstract String getFjid();

	public abstract void onLocationImageClick(MessageModel msg);

	public abstract void downLocationImage(MessageModel msg);

	public abstract void onVideoClick(MessageModel msg);

	public abstract void onUserPhotoClick(MessageModel msg);

	public abstract Bitmap getEmojBitmap(String emName);

	/**
	 * Called from the bottom bar with the typed text.
	 */
	public abstract void send(String textCnt);

	/**
	 * Called for bottom-bar media and from sendAttach, with empty text in both cases.
	 */
	public abstract void sendMediaMsg(String textCnt, String localfilepath, MessageModel media);

	public abstract void onLeftButtonClick();

	public abstract void onRightButtonClick();

	/**
	 * refreshList passes mMsgCount, the number of newest messages to show; the adapter's cursor
	 * must be a BaseMsgCursorWrapper, because the scroll listener casts it to read the total row
	 * count.
	 */
	protected abstract BaseMsgAdapter buildMsgAdapter(int curMsgCnt);

	protected abstract List<String> getUnreadAudioMsgIds();

	protected abstract void deleteMsg(String msgId);

	protected abstract void transferMsg(String msgId, ArrayList<String> toUserIds);

	/**
	 * Called once in onCreate after initData; unregisterObserver is called in onDestroy.
	 */
	protected abstract void registerObserver();

	protected abstract void unregisterObserver();

	protected abstract void resendMsg(MessageModel msg);

	/**
	 * Runs in onCreate after the handler is added and before the first list build.
	 */
	protected abstract void initData();

	/**
	 * Upload progress of an attachment, 0-100.
	 */
	public static class ProgressModel {
		private int percent;

		public int getPercent() {
			return percent;
		}
	}

	/**
	 * Message list over a t_history cursor. Own messages use im_msg_send with the user's face and
	 * name, the others im_msg_received with getFace/getDisplayName; voice, image and file messages
	 * show a FileItem bubble, all others a TextItem.
	 */
	protected abstract class BaseMsgAdapter extends CursorAdapter {

		public BaseMsgAdapter(Context context, BaseMsgCursorWrapper c, boolean autoRequery) {
			super(context, c, autoRequery);
		}

		protected abstract Drawable getFace(MessageModel msg);

		protected abstract String getDisplayName(MessageModel msg);

		protected abstract String getTypeSendOrReceive(Cursor cursor);

		protected abstract String getMsgtype(Cursor cursor);

		private boolean isSend(Cursor cursor) {
			return MessageModel.MESSAGE_SENDORRECEIVE_SEND.equals(getTypeSendOrReceive(cursor));
		}

		private boolean isAttach(Cursor cursor) {
			String msgtype = getMsgtype(cursor);
			return MessageModel.MESSAGE_TYPE_VOICE.equals(msgtype) || MessageModel.MESSAGE_TYPE_IMG.equals(msgtype)
					|| MessageModel.MESSAGE_TYPE_FILE.equals(msgtype);
		}

		@Override
		public int getViewTypeCount() {
			// Sent or received, crossed with text or attachment: 0 is sent text, 1 sent
			// attachment, 2 received text and 3 received attachment, so a recycled row always has
			// the right layout and bubble class.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// CursorAdapter.getItem moves the cursor to this position and returns it.
			Cursor cursor = (Cursor) getItem(position);
			return (isSend(cursor) ? 0 : 2) + (isAttach(cursor) ? 1 : 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The item stays on the row as its tag and is reused by every bindView of that row.
			BaseMsgItem item = isAttach(cursor) ? new FileItem(BasicChatActivity.this)
					: new TextItem(BasicChatActivity.this);
			View view = item.createView(context, isSend(cursor));
			view.setTag(item);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Every row is bound with null progress and playing set to false.
			MessageModel msg = getMessage(cursor);
			boolean send = isSend(cursor);
			((BaseMsgItem) view.getTag()).bindView(msg, context, cursor,
					send ? getImLogic().getMyFace("", "") : getFace(msg),
					send ? getImLogic().getMyNickName() : getDisplayName(msg), null, false);
		}

		/**
		 * Every column read here must be in the cursor's projection; getColumnIndex returns -1 for
		 * a missing one.
		 */
		private MessageModel getMessage(Cursor cursor) {
			MessageModel msg = new MessageModel();
			msg.setHistoryid(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_ID)));
			msg.setMsgtype(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_TYPE)));
			msg.setGversion(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_GVERSION)));
			msg.setSessionid(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_SESSIONID)));
			msg.setSendorrec(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_SENDORRECV)));
			msg.setStatus(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_STATUS)));
			msg.setTime(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_TIME)));
			msg.setSessiontitle(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_NICKNAME)));
			msg.setSender(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_SENDERID)));
			msg.setSendername(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_SENDERNAME)));
			// The play-time column is stored as the attachment size.
			msg.setAttachmentsize(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_PLAYTIME)));
			msg.setContent(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_CONTENT)));
			msg.setAttachment(cursor.getString(cursor.getColumnIndex(ContactHistoryDBHelper.HISTORY_ATTACHMENT)));
			return msg;
		}
	}
}
