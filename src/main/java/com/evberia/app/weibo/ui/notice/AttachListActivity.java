/*
 * Shows and edits a list of notice attachments passed in by the caller, and hands the list back
 * when the user leaves. onCreate takes the list from the "attachDatas" intent extra, and the add
 * button opens a system file picker. onActivityResult turns the picked Uri into a file path,
 * rejects a path already in the list, builds an attachment from it and puts it at the front. The
 * list view is refreshed through a handler message, so adapter updates run in handleMsg. The back
 * key and the title's left button both return the list as a result extra under the same key.
 */
package com.evberia.app.weibo.ui.notice;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.NotificationAttachAdapter;
import com.evberia.app.weibo.bean.NoticeAttachment;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.NetworkUtils;
import com.evberia.app.weibo.view.MoMoRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AttachListActivity extends MyBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AttachListActivity";

	/**
	 * Request code for the file picker, matched in onActivityResult.
	 */
	private static final int NOTICE_ATTACH = 555;
	/**
	 * Handler message that reloads the adapter from attachDatas.
	 */
	private static final int REFRESH_ATTACH_LIST = 666;

	private ImageView common_title_left, common_title_right_add,
			common_title_right_edit;

	private MoMoRefreshListView lv;
	private NotificationAttachAdapter nAdapter;
	/**
	 * Shared by the picker result, the refresh message and returnAttachments, and it is not null
	 * once onCreate ends.
	 */
	private ArrayList<NoticeAttachment> attachDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_attach_list);
		attachDatas = new ArrayList<NoticeAttachment>();

		initViews();
		initEvents();
		// Replaces the empty list made above with the caller's list; a missing extra gives null,
		// which is handled below so later adds have a list.
		attachDatas = (ArrayList<NoticeAttachment>) getIntent()
				.getSerializableExtra("attachDatas");
		if (attachDatas != null) {
			if (attachDatas.size() > 0) {
				nAdapter.setData(attachDatas);
				nAdapter.notifyDataSetChanged();
			}
		} else {
			attachDatas = new ArrayList<NoticeAttachment>();
		}
	}

	@Override
	protected void initViews() {
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		common_title_left = (ImageView) findViewById(R.id.common_title_left);
		common_title_right_add = (ImageView) findViewById(R.id.common_title_right_add);
		common_title_right_edit = (ImageView) findViewById(R.id.common_title_right_edit);

		// The adapter gets an upload address built from the stored company code, the user id and
		// the caller's zid extra.
		nAdapter = new NotificationAttachAdapter(context, initUploadURL());
		lv.setAdapter(nAdapter);
		lv.hideMoreload();
		nAdapter.notifyDataSetChanged();
	}

	public void initEvents() {
		common_title_left.setOnClickListener(this);
		common_title_right_edit.setOnClickListener(this);
		common_title_right_add.setOnClickListener(this);

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onLeftClick(View v) {
		Logger.d(TAG, "left click");
	}

	@Override
	protected void onRightClick(View v) {
	}

	@Override
	protected void handleMsg(Message msg) {

		switch (msg.what) {
		case REFRESH_ATTACH_LIST:
			nAdapter.setData(attachDatas);
			nAdapter.notifyDataSetChanged();
			break;

		// A null obj falls back to a fixed failure text.
		case Common.ERROR:
			showCustomToast(msg.obj == null ? "失败" : msg.obj.toString());
			break;
		}
	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left:
			returnAttachments();
			break;
		case R.id.common_title_right_add:

			// Picking is refused when there is no connection, before any picker opens.
			if (!NetworkUtils.checkConnection(context)) {
				showCustomToast("请检查网络连接");
				return;
			}
			try {
				// 启动本地浏览工具
				Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any MIME type is accepted.
				fileIntent.setType("*/*");
				startActivityForResult(fileIntent, NOTICE_ATTACH);
			} catch (ActivityNotFoundException e) {
				Logger.e(TAG, "", e);
				e.printStackTrace();
				showCustomToast("您的手机上没有相应的文件管理工具");

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case NOTICE_ATTACH:
			if (data != null) {
				String filepath = null;
				Uri uri = data.getData();
				ContentResolver cr = getContentResolver();
				// Asks the content provider for a row describing the picked Uri.
				Cursor cursorImage = cr.query(uri, null, null, null, null);
				if (cursorImage != null) {
					// A document provider's row may have no file path column; then no path is known.
					if (cursorImage.moveToNext() && cursorImage
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA) >= 0) {
						filepath = cursorImage.getString(cursorImage
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA)); // 獲取圖片路徑
						cursorImage.close();
					}
				} else {
					// If the query returns no cursor, the Uri's path part is used as the file
					// path.
					filepath = uri.getPath();
				}
				// Matching by path keeps the same file from being attached twice, and the first
				// match ends the handling with a toast.
				for (NoticeAttachment na : attachDatas) {
					String path = na.getWjlj();
					if (path.equals(filepath)) {
						showCustomToast("不能重复选择文件");
						return;
					}
				}
				NoticeAttachment affInfos = filepath == null ? null : NoticeAttachment
						.GetNoticeFileInfo(filepath);
				// Without a readable local file there is nothing to upload.
				if (affInfos == null) {
					showCustomToast("无法读取所选文件");
					return;
				}
				// Index 0 puts the newest pick at the top of the list.
				attachDatas.add(0, affInfos);

				// The adapter is refreshed later, in handleMsg, rather than directly here.
				handler.sendEmptyMessage(REFRESH_ATTACH_LIST);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event returns the list, not its auto-repeats, and the key is still
		// passed on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnAttachments();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void returnAttachments() {
		// Reuses the launching intent, so its other extras, such as zid, go back along with the
		// list.
		Intent intent = getIntent();
		intent.putExtra("attachDatas", attachDatas);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String initUploadURL() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("companyCode", AppApplication.preferenceProvider.getCompanyCode());
		param.put("uid", AppApplication.preferenceProvider.getUid());
		// Type 4 and the notice zid go into the query of the upload address.
		param.put("type", 4);
		param.put("zid", getIntent().getStringExtra("zid"));// 通知的ZID
		return Common.getHttpAddress(Common.URL_SWFUPLOAD, param);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
