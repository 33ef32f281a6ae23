/*
 * Renders a chat message bubble for a file attachment. getSubView inflates the bubble layout by
 * resource name and initSubView caches its child views. updateView then fills those views from a
 * MessageModel, so initSubView must run before updateView. The icon comes from the holder event
 * listener, clicks go back to it, and a mask scaled to the icon shows transfer progress when a
 * progress model is given.
 */
package com.dordatix.chatxmpp.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.chatxmpp.ui.BasicChatActivity;
import com.dordatix.chatxmpp.ui.HolderEventListener;
import com.dordatix.chatxmpp.util.GetItemId;
import com.dordatix.chatxmpp.util.Logger;
import com.dordatix.chatxmpp.util.StringUtil;

public class FileItem extends BaseMsgItem {
	private ImageView mMessagImageView;
	private TextView mSmallImgMask;
	private ImageView mCancleUpload;

	private TextView mFileName;

	private TextView mFileSize;

	private TextView mFileOwner;

	public FileItem(HolderEventListener eventlsner) {
		super(eventlsner);

	}

	@Override
	protected View getSubView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return inflater.inflate(
				GetItemId.getLayoutResIDByName(context,
						"im_msg_item_file_paopao"), null);
	}

	@Override
	protected void initSubView(Context context, View convertView) {

		mMessagImageView = (ImageView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "html_image"));
		mSmallImgMask = (TextView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "small_image_mask"));
		mCancleUpload = (ImageView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "cancle_upload"));
		
		mFileSize = (TextView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "mFileSize"));
		mFileName = (TextView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "mFileName"));
		mFileOwner = (TextView) convertView.findViewById(GetItemId
				.getIdResIDByName(context, "mFileOwner"));
	}

	@Override
	protected void updateView(final MessageModel msg, Context context,
			Cursor cursor, BasicChatActivity.ProgressModel progress,
			boolean isPlaying) {
		String filePath = msg.getAttachment();

		Bitmap bitmap = getHolderEventListener().getFileBitmap(
				filePath);
		// A null bitmap from the listener falls back to a generic drawable, and the path is
		// logged.
		if (bitmap != null) {
			mMessagImageView.setImageBitmap(bitmap);
		} else {
			mMessagImageView.setImageResource(GetItemId.getDrawableResIDByName(
					context, "file_unknowtype"));
			Logger.v("FileItem", "没获得文件类型的图片"+filePath);
		}



		// The title shows the last "/"-separated segment of the attachment path, so "a/b/c.pdf"
		// gives "c.pdf". An empty path uses a fixed fallback label.
		mFileName.setText(StringUtil.isNullOrEmpty(filePath)?"文件标题：未知":"文件标题："+filePath.split("/")[filePath.split("/").length-1]);
		mFileSize.setText(StringUtil.isNullOrEmpty(msg.getAttachmentsize())?"文件大小：未知":"文件大小："+getSize(msg.getAttachmentsize()));
		mFileOwner.setText(StringUtil.isNullOrEmpty(msg.getSendername())?"发送者：未知":"发送者："+msg.getSendername());
		mMessagImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicks open the file and mark the message read only when the status is not "5".
				// A new listener is set on each update and captures this msg.
				if (!"5".equals(msg.getStatus())) {
					getHolderEventListener().onFileClick(msg);
					getHolderEventListener().setMsgAsReaded(msg);
				}
			}
		});

		if (progress != null) {
			mSmallImgMask.setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = mSmallImgMask.getLayoutParams();
			// The mask covers the unfinished share of the icon height. For a 200-pixel icon at 30
			// percent, 200 - 200*30*0.01 = 140 pixels, and the mask width matches the icon.
			double lastHeight = mMessagImageView.getHeight()
					- mMessagImageView.getHeight() * progress.getPercent()
					* 0.01;
			params.height = (int) lastHeight;
			params.width = mMessagImageView.getWidth();

			mCancleUpload.setVisibility(View.GONE);

			mSmallImgMask.setLayoutParams(params);

		} else {
			mSmallImgMask.setVisibility(View.GONE);
			mCancleUpload.setVisibility(View.GONE);
		}
	}
	/**
	 * Integer division truncates. "1048575" gives "1023KB", "2097152" gives 2048 KB and so "2MB",
	 * and under 1024 bytes gives "0KB". Long.parseLong throws NumberFormatException on non-numeric
	 * input.
	 */
	public String getSize(String bsize) {
		long bs = Long.parseLong(bsize);
		long kbs = bs/1024;
		if (kbs < 1024) {
			return  kbs + "KB";
		} else {
			return  kbs/1024 + "MB";
		}
	}
}
