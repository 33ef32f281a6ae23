/*
 * Composes a work-progress entry for the WorkBean passed in: text, a type picked from a dialog, a
 * location and up to three photos. Photos come from a popup that launches the camera or the
 * gallery. onActivityResult shrinks each one, saves a jpg copy and appends the bitmap and its path
 * to Bimp's static lists, which the grid adapter reads directly. Publishing uploads each saved
 * path on a worker thread, then posts back to the main thread to submit the entry with the
 * uploaded file names; a SUCCESS message closes the screen.
 */
package com.evberia.app.weibo.ui.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.provider.ResultCallBack;
import com.evberia.app.weibo.ui.signin.GetChoiceLocActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.FileUploadUtils;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.selectpic.Bimp;
import com.evberia.app.weibo.view.selectpic.FileUtils;
import com.evberia.app.weibo.view.selectpic.PhotoActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


/**
 * 发布工作进展: 内容、类型(进展/计划/问题)、位置和照片; 照片先上传(类型1), 再用 addNewProcee 提交
 */
public class PublishedProceeActivity extends MyBaseActivity implements View.OnClickListener {
	private static final int REQUEST_LOCATION = 101;
	private static final int REQUEST_PHOTO_CODE = 102;
	private static final int REQUEST_CAMARA_CODE = 103;
	/**
	 * Caps the grid: once three photos are held, the add cell disappears.
	 */
	private static final int MAX_PHOTOS = 3;
	private WorkBean workBean;
	private EditText et_text_newcontent;
	private TextView tv_biaoqian_newwork;// 类型
	private TextView tv_weizhi_newwork;// 位置
	private GridView noScrollgridview;
	private GridAdapter gridAdapter;
	private LinearLayout ll_parent;
	/**
	 * Index of the chosen item in the type dialog, as text; "0" matches the first choice.
	 */
	private String type = "0";
	/**
	 * Start from the last stored location in initData and are replaced by a point chosen in
	 * GetChoiceLocActivity.
	 */
	private String lat = "";
	private String lon = "";
	private String location = "";
	/**
	 * File the camera was told to write to; set in photo() and read back when the camera result
	 * arrives.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_newprocee);
		workBean = (WorkBean) getIntent().getSerializableExtra("workbean");
		// Bimp's lists are static and outlive this activity, so destroyBimp runs here before the
		// grid is built and again in onDestroy.
		Bimp.destroyBimp();
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		et_text_newcontent = (EditText) findViewById(R.id.et_text_newcontent);
		tv_biaoqian_newwork = (TextView) findViewById(R.id.tv_biaoqian_newwork);
		tv_weizhi_newwork = (TextView) findViewById(R.id.tv_weizhi_newwork);
		((RelativeLayout) findViewById(R.id.rl_biaoqian_newwork)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.rl_weizhi_newwork)).setOnClickListener(this);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		gridAdapter = new GridAdapter(context);
		noScrollgridview.setAdapter(gridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last photo is the add button: with two photos, positions 0
				// and 1 open the preview and position 2 opens the photo popup.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(context, ll_parent);
				} else {
					Bimp.max = Bimp.bmp.size();
					startActivity(new Intent(context, PhotoActivity.class));
				}
			}
		});
	}

	@Override
	protected void initData() {
		// 默认使用最近一次定位
		BDLocation last = AppApplication.preferenceProvider.getBDLocation();
		lat = String.valueOf(last.getLatitude());
		lon = String.valueOf(last.getLongitude());
		location = last.getAddrStr();
		tv_weizhi_newwork.setText(location);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 预览页可能删掉了照片
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		// Only the text is required; photos, type and location may stay at their defaults.
		final String content = et_text_newcontent.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(content)) {
			showCustomToast("进展内容不能为空");
			return;
		}
		// Uploads block on the network, so they run off the main thread and reach the UI only
		// through handler.
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("companyCode", AppApplication.preferenceProvider.getCompanyCode());
				param.put("uid", AppApplication.preferenceProvider.getUid());
				// 上传类型，1为工作任务
				param.put("type", 1);
				ArrayList<String> photos = new ArrayList<String>();
				// This loop variable shadows the camera field path; it holds one of the compressed
				// copies recorded in onActivityResult.
				for (String path : Bimp.paths) {
					boolean ok = false;
					try {
						ok = FileUploadUtils.uploadToServer(path, Common.getHttpAddress(Common.URL_SWFUPLOAD, param));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The first failed or throwing upload ends the thread without submitting;
					// .../IMG_01.jpg is reported by the name IMG_01.
					if (!ok) {
						handler.sendEmptyMessage(Common.HIDEPROGRESS);
						Message msg = handler.obtainMessage();
						msg.what = Common.ERROR;
						msg.obj = "\"" + path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + "\"图片上传失败";
						handler.sendMessage(msg);
						return;
					}
					// Only the bare file name, with extension, is sent with the entry, in
					// Bimp.paths order.
					photos.add(path.substring(path.lastIndexOf("/") + 1));
				}
				// addNewProcee runs on the main thread via the handler; with no photos an empty
				// string is sent instead of a joined list.
				handler.post(new Runnable() {
					public void run() {
						addNewProcee(content, photos.size() == 0 ? "" : StringUtil.listToString(photos, null));
					}
				});
			}
		}).start();
	}

	public void addNewProcee(String content, String photos) {
		// Sends company, app version code, work uid, text, current date, user, the fixed value
		// "0", photos, coordinates, address, type and user name; ResultCallBack reports back to
		// handleMsg.
		AppApplication.dataProvider.addNewProcee(
				AppApplication.preferenceProvider.getCompanyCode(),
				String.valueOf(AppApplication.mVersionCode),
				workBean.getUid(), content, DateUtil.getCurrentDateString(),
				AppApplication.preferenceProvider.getUid(), "0", photos,
				lat, lon, location, type,
				AppApplication.preferenceProvider.getUsername(),
				new ResultCallBack(handler, "发布成功", "发布失败"));
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.ERROR:
			showCustomToast(msg.obj.toString());
			break;
		// Only a successful publish closes the screen; after an error the input stays for another
		// try.
		case Common.SUCCESS:
			showCustomToast(msg.obj.toString());
			finish();
			break;
		default:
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
		case R.id.rl_biaoqian_newwork:
			final CharSequence[] items = new CharSequence[] { "进展", "计划", "问题" };
			AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
			builder.setTitle("请选择类型");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// The picked index becomes the type string, so choosing 问题 sets type to "2".
					type = String.valueOf(item);
					tv_biaoqian_newwork.setText(items[item]);
				}
			});
			builder.create().show();
			break;
		case R.id.rl_weizhi_newwork:
			startActivityForResult(new Intent(context, GetChoiceLocActivity.class), REQUEST_LOCATION);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or location pick changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String imgPath = null;
		switch (requestCode) {
		case REQUEST_LOCATION:
			SignPoint point = (SignPoint) data.getSerializableExtra("signPoint");
			// A returned point replaces the coordinates and address; without one the previous
			// location stays.
			if (point != null) {
				lat = point.getLatitude();
				lon = point.getLongitude();
				location = point.getAddressName();
				tv_weizhi_newwork.setText(location);
			}
			return;
		case REQUEST_PHOTO_CODE:
			if (data == null) {
				return;
			}
			Uri uriImage = data.getData();
			// The file path of a gallery pick is read from the MediaStore DATA column, falling
			// back to the URI's own path when no cursor comes back.
			Cursor cursor = getContentResolver().query(uriImage, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			} else {
				imgPath = uriImage.getPath();
			}
			break;
		case REQUEST_CAMARA_CODE:
			// The camera result carries no path, so the one saved in photo() is used.
			imgPath = path;
			break;
		default:
			return;
		}
		if (StringUtil.isNullOrEmpty(imgPath)) {
			showCustomToast("获取照片失败");
			return;
		}
		Bitmap bitmap = null;
		try {
			// An IOException or a null bitmap both end with the same toast, and nothing is added.
			bitmap = Bimp.revitionImageSize(imgPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			showCustomToast("获取照片失败");
			return;
		}
		// 压缩后存入临时目录, 上传的是这份 jpg
		String tempName = imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.lastIndexOf("."));
		FileUtils.saveBitmap(bitmap, tempName);
		// paths and bmp are appended together, so index i in both refers to the same photo.
		Bimp.paths.add(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP) + tempName + ".jpg");
		Bimp.bmp.add(bitmap);
		gridAdapter.notifyDataSetChanged();
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		// With EXTRA_OUTPUT the camera writes its picture to this file instead of returning it in
		// the result intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, REQUEST_CAMARA_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.destroyBimp();
	}

	/**
	 * 已选照片, 不足 MAX_PHOTOS 张时最后一格是添加按钮
	 */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater li;

		public GridAdapter(Context context) {
			li = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One extra add cell while under MAX_PHOTOS: 0 photos give 1 cell, 2 give 3, and 3
			// give 3.
			return Bimp.bmp.size() < MAX_PHOTOS ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
		}

		@Override
		public Object getItem(int position) {
			return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = li.inflate(R.layout.view_selectpic_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			// The image is set for every position, so a recycled photo cell can become the add
			// cell and the reverse.
			if (position < Bimp.bmp.size()) {
				image.setImageBitmap(Bimp.bmp.get(position));
			} else {
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return convertView;
		}
	}

	public class PopupWindows extends PopupWindow {
		// 选择照片弹窗,拍照，选择图片，取消
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.view_selectpic_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins_newwork));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_newwork));
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// A background drawable together with outside touch lets a tap outside the panel
			// dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Building the popup shows it at once at the bottom of ll_parent, so callers need not
			// keep a reference.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			((Button) view.findViewById(R.id.item_popupwindows_camera)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			((Button) view.findViewById(R.id.item_popupwindows_Photo)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							REQUEST_PHOTO_CODE);
					dismiss();
				}
			});
			((Button) view.findViewById(R.id.item_popupwindows_cancel)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
