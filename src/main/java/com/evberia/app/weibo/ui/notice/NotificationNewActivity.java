/*
 * Composes and publishes a notice: a title, a body with inline images, attachments and a list of
 * receivers. Images come from the gallery or the camera. Each is resized and saved into the temp
 * folder, added to the shared Bimp.paths list and put into the body as its local path. toHTML
 * turns the body into HTML, with images pointing at local files for the preview or at server
 * download URLs for publishing. addNewNotice checks the form, then on a worker thread uploads each
 * path in Bimp.paths, builds the NotificationBean with the receivers' YHIDs and sends it,
 * reporting back through handler messages that handleMsg shows.
 */
package com.evberia.app.weibo.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.Attachment;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.ui.contact.ContactMultiChooseActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.FileUploadUtils;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.util.UriUtil;
import com.evberia.app.weibo.view.NewsEditText;
import com.evberia.app.weibo.view.selectpic.Bimp;
import com.evberia.app.weibo.view.selectpic.FileUtils;
import com.evberia.app.weibo.view.selectpic.PhotoActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 创建通知
 */
public class NotificationNewActivity extends MyBaseActivity implements
		View.OnClickListener, NewsEditText.OnClickEDImage {
	/**
	 * Display size in pixels, read in onCreate and passed to insertImgForText whenever an image
	 * goes into the body; it is static, so every instance shares it.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private final String TAG = "NotificationNewActivity";
	private NewsEditText et_content;
	private TextView tv_attach_num,tv_insertimg, tv_publishnotice,tv_reciver;
	private EditText et_title;
	/**
	 * Attachments as returned by AttachListActivity; they are sent back to it so it opens on the
	 * current selection, and they are kept across recreation.
	 */
	private ArrayList<Attachment> attachDatas;
	/**
	 * Only saved and restored with the instance state; nothing else on this screen reads or fills
	 * it.
	 */
	private ArrayList<String> receiverDatas;
	private RelativeLayout rl_selectattach, rl_selectpeople;
	private NotificationBean bean;
	/**
	 * UIDs of the chosen receivers. onCreate sets it to null, meaning none chosen yet; onClick and
	 * the worker in addNewNotice each add the current user when absent.
	 */
	private ArrayList<String> joiners = new ArrayList<String>();
	private ContactDBUtils contactDBUtils;
	private LinearLayout ll_notification;
	/**
	 * Made when this screen is created and kept when it is recreated: the notice's ZID for the
	 * upload "zid" parameter (here and, through the "zid" extra, in AttachListActivity) and the
	 * bean's attachUrl.
	 */
	private String attachZid = DateUtil.getCurrentDateString();// 通知附件时使用的ZID
	/**
	 * Request codes that onActivityResult switches on; they must stay distinct from one another.
	 */
	private static final int NOTICE_ATTACH_CHOICE_CODE = 666;
	private static final int CHOOSECONTACT = 667;// 选择接收人
	private static final int NOTICE_REQUEST_PHOTO_CODE = 777;
	private static final int NEWS_REQUEST_CAMARA_CODE = 899;
	private LinearLayout rl_crazy_newwork;
	/**
	 * Output file that photo() hands to the camera, read back when the camera result arrives; it
	 * is saved in the instance state so it survives if this screen is recreated while the camera
	 * runs.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_new);
		receiverDatas = new ArrayList<String>();
		attachDatas = new ArrayList<Attachment>();
		contactDBUtils = new ContactDBUtils(context);
		// Null is the "nothing chosen" state that both onClick and addNewNotice test for.
		joiners = null;
		// 获取屏幕分辨率用于定义EditText的时候使用
		WindowManager manage = getWindowManager();
		Display display = manage.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// These run after setContentView, because initViews looks up views in that layout and
		// initEvents attaches listeners to them.
		initTitle();
		initViews();
		initData();
		initEvents();
		// 如果被销毁则进行恢复
		if (savedInstanceState != null) {
			// Restoring runs after initViews so that et_content and et_title already exist; the
			// body comes back from its saved plain text, with 300 by 300 passed as the image size.
			receiverDatas = savedInstanceState
					.getStringArrayList("receiverList");
			attachDatas = (ArrayList<Attachment>) savedInstanceState
					.getSerializable("attachList");
			// 恢复正文内容及其中的图片
			et_content.setSpanContent(
					savedInstanceState.getString("content", ""), 300, 300);
			et_title.setText(savedInstanceState.getString("title", ""));
			path = savedInstanceState.getString("path", "");
			// 已上传的附件属于原来的ZID
			attachZid = savedInstanceState.getString("zid", attachZid);
		}
	}


	@Override
	protected void initViews() {
		ll_notification = (LinearLayout)findViewById(R.id.ll_notification);
		rl_selectattach = (RelativeLayout) findViewById(R.id.rl_selectattach);
		rl_selectpeople = (RelativeLayout) findViewById(R.id.rl_selectpeople);
		rl_crazy_newwork = (LinearLayout) findViewById(R.id.rl_crazy_newwork);
		tv_insertimg = (TextView) findViewById(R.id.tv_insertimg);
		tv_publishnotice = (TextView) findViewById(R.id.tv_publishnotice);
		
		tv_attach_num = (TextView) findViewById(R.id.tv_attach_num);
		tv_reciver = (TextView) findViewById(R.id.tv_reciver);
		et_content = (NewsEditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);

	}

	/**
	 * Sends the two text buttons and the two rows to onClick, and taps on images inside the body
	 * to onClickED.
	 */
	public void initEvents() {
		tv_insertimg.setOnClickListener(this);
		tv_publishnotice.setOnClickListener(this);
		et_content.setOnClickEDImage(this);
		rl_selectattach.setOnClickListener(this);
		rl_selectpeople.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLeftClick(View v) {
		// RESULT_CANCELED tells the caller nothing was published, whereas handleMsg sets RESULT_OK
		// after a successful publish.
		this.setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		Intent intent = new Intent(context, NotificationPreviewActivity.class);
		intent.putExtra("html", toHTML(true));
		startActivity(intent);
	}

	@Override
	protected void handleMsg(Message msg) {
		// This switch handles only ERROR and SUCCESS; any other code, such as SHOWPROGRESS or
		// HIDEPROGRESS, does nothing here.
		switch (msg.what) {
		case Common.ERROR:// 处理失败
			showCustomToast(msg.obj == null ? "处理失败" : msg.obj.toString());
			break;
		case Common.SUCCESS:// 处理成功
			showCustomToast(msg.obj == null ? "处理成功" : msg.obj.toString());
			// 编辑成功后返回列表页
			setResult(RESULT_OK);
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
		case R.id.rl_selectpeople:
			Intent intent = new Intent(context,
					ContactMultiChooseActivity.class);
			// The current user's UID is added when absent, so the chooser gets it among the
			// "exist" UIDs. For example, null becomes [me], [a, b] becomes [a, b, me], and null
			// entries are skipped during the search.
			if (joiners == null) {
				joiners = new ArrayList<String>();
				joiners.add(AppApplication.preferenceProvider.getUid());
			} else {
				// 判断joiners是否为空,添加当前用户
				if(joiners.size()>=1){
					boolean hasme = false;
					for (int i = 0; i < joiners.size(); i++) {
						if (joiners.get(i) != null) {
							if (joiners.get(i).equals(
									AppApplication.preferenceProvider.getUid())) {
								hasme = true;
								break;
							}
						} 
					}
					if(!hasme){
						joiners.add(AppApplication.preferenceProvider.getUid());
					}
				}else{
					joiners.add(AppApplication.preferenceProvider.getUid());
				}
			}
			intent.putStringArrayListExtra("exist", joiners);
			startActivityForResult(intent, CHOOSECONTACT);
			break;
		//插入图片
		case R.id.tv_insertimg:
			// The popup shows itself from its own constructor, so no reference to it is kept.
			new PopupWindows(context, ll_notification);
			break;
		case R.id.rl_selectattach:
			// Passes the current attachments and the notice ZID; the edited list comes back under
			// NOTICE_ATTACH_CHOICE_CODE.
			intent = new Intent(context, AttachListActivity.class);
			intent.putExtra("attachDatas", attachDatas);
			intent.putExtra("zid", attachZid);
			startActivityForResult(intent, NOTICE_ATTACH_CHOICE_CODE);
			break;
		case R.id.tv_publishnotice:
			addNewNotice();
			break;
		}
	}

	/**
	 * 从输入框中提取图片并转换为标准的HTML标签，
	 * 需要将标签的src属性修改为网址img/和编辑框内图片本地路径/后面都是确定的
	 * ,关于图片宽度的问题，默认动态更改宽为100%，高度为auto;
	 * 
	 * @param isPreview
	 *            是否是预览，是预览的话返回本地路径，
	 */
	public String toHTML(boolean isPreview) {
		// Images sit in the body as plain path text. The pattern matches from a "/" through a
		// "/unicomwork/" segment up to a dot and three word characters; for example, it matches
		// /sdcard/unicomwork/temp/abc.jpg.
		String content = et_content.getText().toString().trim();
		Pattern pattern = Pattern.compile("/.*?/unicomwork/.*?\\.\\w{3}");
		Matcher m = pattern.matcher(content);
		StringBuilder html = new StringBuilder();
		// last marks the end of the previous match. The text between matches is HTML-escaped and
		// each match becomes a centred img tag, so characters such as "<" typed by the user stay
		// text.
		int last = 0;
		while (m.find()) {
			String imgpath = m.group();
			Log.v(TAG, "本地路径：" + imgpath);
			html.append(TextUtils.htmlEncode(content.substring(last, m.start())));
			String src;
			if (isPreview) {
				// 根据文件路径替换
				src = "file://" + imgpath;
			} else {
				// For publishing, only the file name after the last "/" is used, together with the
				// company code, "notice" and the UID; for example, .../temp/abc.jpg gives abc.jpg.
				src = Common.getURL_DOWNLOAD_PIC(
						AppApplication.preferenceProvider.getCompanyCode(),
						"notice",
						AppApplication.preferenceProvider.getUid(), imgpath
								.split("/")[imgpath.split("/").length - 1]);
			}
			html.append("<p align=\"center\"><img style=\"width:100%;height:auto;\" src=\"")
					.append(TextUtils.htmlEncode(src)).append("\"/></p>");
			last = m.end();
		}
		// Appends the text after the last image, or the whole escaped body when it has no images.
		html.append(TextUtils.htmlEncode(content.substring(last)));
		return html.toString();
	}

	@Override
	// 通过标示码来分别处理所需要的返回数据
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not RESULT_OK is ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NOTICE_ATTACH_CHOICE_CODE:
				// The returned list replaces the old one as a whole, and the count label changes
				// only when that list is present.
				attachDatas = (ArrayList<Attachment>) data
						.getSerializableExtra("attachDatas");
				if (attachDatas != null) {
					tv_attach_num.setText("已选择附件(" + attachDatas.size() + ")个");
				}
				break;
			case CHOOSECONTACT:
				if (data != null) {
					ArrayList<ContactBean> cBeans = (ArrayList<ContactBean>) data
							.getSerializableExtra("contacts");
					if (cBeans != null) {
						// A new choice replaces joiners entirely. The label joins the names with
						// commas and drops the trailing one, so A and B give "A,B". An empty
						// choice leaves joiners empty, which addNewNotice rejects.
						joiners = new ArrayList<String>();
						StringBuffer bf = new StringBuffer();
						
						for (ContactBean bean:cBeans) {
							joiners.add(bean.getUid());
							Logger.d(TAG, "joinerName="+bean.getName());
							bf.append(bean.getName()+",");
						}
						if(bf.length()>0)
							tv_reciver.setText(bf.subSequence(0, bf.length()-1));
						else
							showCustomToast("参与者不能为空，至少要包括自己");
						
					}
				}
				break;
			case NOTICE_REQUEST_PHOTO_CODE:
				if (data != null) {
					// The gallery returns a content URI. The file path is read from the first
					// MediaStore row, or taken from the URI itself when the query gives no cursor.
					Uri uriImage = data.getData();
					String imgSelectedPath = null;

					// 获取图像选择intent的返回图片
					Cursor cursorImage = getContentResolver().query(uriImage,
							null, null, null, null);
					// 查询指定图片在系统图片数据库表中的详细信息
					if (cursorImage != null) {

						// Only the first row's "_data" column is used as the file path; a picker
						// whose row has no such column gives no path.
						if (cursorImage.moveToNext()
								&& cursorImage.getColumnIndex("_data") >= 0) {
							// 取出指定列的信息
							imgSelectedPath = cursorImage.getString(cursorImage
									.getColumnIndex("_data"));
							cursorImage.close();
						}
					} else {
						imgSelectedPath = uriImage.getPath();
					}
					Logger.d(TAG, "imgSelectedPath = " + imgSelectedPath);
					if (imgSelectedPath != null) {
						// An unexpected extension only raises a toast; the image is still resized
						// and inserted.
						if (!(imgSelectedPath.endsWith(".jpg")
								|| imgSelectedPath.endsWith(".JPG")
								|| imgSelectedPath.endsWith(".PNG")
								|| imgSelectedPath.endsWith(".png")
								|| imgSelectedPath.endsWith(".Jpeg")
								|| imgSelectedPath.endsWith(".JPEG") || imgSelectedPath
									.endsWith(".jpeg"))) {
							showCustomToast("图片格式不对！");
						}
					} else {
						Logger.e(TAG, "no image is choosed.");
						break;
					}
					// 获取图片原图
					Bitmap bmMap = null;
					try {
						bmMap = Bimp.revitionImageSize(imgSelectedPath);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// tempName is the file name without its folder or extension, so
					// /x/DCIM/abc.png gives abc, and the path recorded is the TEMP directory plus
					// abc.jpg.
					String tempName = imgSelectedPath.substring(
							imgSelectedPath.lastIndexOf("/") + 1,
							imgSelectedPath.lastIndexOf("."));
					// 存入临时缓存文件夹后返回路径，显示在输入框中，处理图片等同正文
					FileUtils.saveBitmap(bmMap, "" + tempName);
					String tempPath = UriUtil
							.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP)
							+ tempName + ".jpg";
					// 加入全局图片路径队列
					Bimp.paths.add(tempPath);
					// 插入输入框
					et_content.insertImgForText(null, tempPath, screenWidth,
							screenHeight);
				}
				break;
			case NEWS_REQUEST_CAMARA_CODE:
				Bitmap bmMap = null;
				// path was set by photo() before the camera started, or restored from saved state.
				// The captured file then goes through the same resize, save and insert steps as a
				// gallery pick.
				if (!StringUtil.isNullOrEmpty(path)) {
					// 获取图片原图
					try {
						bmMap = Bimp.revitionImageSize(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					String tempName = path.substring(path.lastIndexOf("/") + 1,
							path.lastIndexOf("."));
					// 存入临时缓存文件夹后返回路径，显示在输入框中，处理图片等同正文
					FileUtils.saveBitmap(bmMap, "" + tempName);
					String tempPath = UriUtil
							.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP)
							+ tempName + ".jpg";
					// 加入全局图片路径队列
					Bimp.paths.add(tempPath);
					// 插入输入框
					et_content.insertImgForText(null, tempPath, screenWidth,
							screenHeight);
				} else {
					showCustomToast("获取照片失败");
				}

				break;
			}
		}
	}

	/**
	 * Full-window sheet with three buttons: camera calls photo(), gallery starts an ACTION_PICK
	 * for NOTICE_REQUEST_PHOTO_CODE, and cancel only closes it. Every button dismisses the sheet.
	 */
	public class PopupWindows extends PopupWindow {
		// 选择照片弹窗,拍照，选择图片，取消
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.view_selectpic_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins_newwork));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_newwork));

			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			// An empty background drawable, together with the focusable and outside-touchable
			// settings, lets touches outside the content close the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shows the popup at the bottom of the window that holds the given parent view.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickPhotoIntent,
							NOTICE_REQUEST_PHOTO_CODE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
		

		
	}

	/**
	 * Starts the camera with a new temp file, named after the current time in milliseconds, as
	 * EXTRA_OUTPUT. Its path is stored in the path field for onActivityResult.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(
				UriUtil.getLocalStorageDir(null, UriUtil.LocalDirType.TEMP),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, NEWS_REQUEST_CAMARA_CODE);

	}

	@Override
	public void onClickED(View widght, String path) {
		// Shows this single image in PhotoActivity through Bimp.bmp. Bimp.paths, the list addNewNotice
		// uploads from, keeps every inserted image, so PhotoActivity only views (no buttons that
		// write its list back).
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Bimp.bmp.clear();
		Bimp.bmp.add(bitmap);
		Bimp.max = 1;
		Intent intent = new Intent(context, PhotoActivity.class);
		intent.putExtra("isShowIcon", false);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the process-wide image lists and Common.asyncMap when the screen closes, so pending
		// images do not carry over to the next screen; a screen recreated (e.g. rotated) keeps them.
		if (isFinishing()) {
			Bimp.destroyBimp();
			Common.asyncMap.clear();
		}
		// This runs on every destroy, recreation included, so the database helper is released each
		// time and made again in onCreate.
		contactDBUtils.release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// onCreate reads back these same keys. The body is stored as plain text, so its images
		// survive only as their path text.
		outState.putString("title", et_title.getText().toString());
		outState.putString("content", et_content.getText().toString());
		outState.putSerializable("attachList", attachDatas);
		outState.putStringArrayList("receiverList", receiverDatas);
		outState.putString("path", path);
		outState.putString("zid", attachZid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 由于当预览结束后edittext光标定在0位置，手动解决
		et_content.setCursorVisible(true);
		et_content.setSelection(et_content.length());
	}

	/**
	 * 检查并发布新通知
	 */
	public void addNewNotice() {
		MobclickAgent.onEvent(context, "addNewNotice");
		// All whitespace is removed only for the emptiness check; the bean later takes the title
		// exactly as typed.
		String title = et_title.getText().toString().replaceAll("\\s*", "");
		// Gives server image URLs. An empty body gives an empty string, which the check below
		// rejects.
		String content = toHTML(false);
		if (StringUtil.isNullOrEmpty(content) || StringUtil.isNullOrEmpty(title)) {
			showCustomToast("通知内容或标题不能为空");
		} else if (joiners == null || joiners.size() == 0) {
			showCustomToast("接收人不能为空");
		} else if (joiners.size() == 1
				&& joiners.get(0).equals(AppApplication.preferenceProvider.getUid())) {
			//如果发布范围只有自己则不让发
			showCustomToast("发布范围确定只有您自己么？");
		}else{
			// Uploads and the request run off the UI thread; results reach the UI only through
			// handler messages. ERROR is failure and SUCCESS is success in handleMsg.
			new Thread(new Runnable() {
				public void run() {
					// 显示进度框
					handler.sendEmptyMessage(Common.SHOWPROGRESS);
					Message msg = handler.obtainMessage();
					// 文件上传
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("companyCode",
							AppApplication.preferenceProvider.getCompanyCode());
					param.put("uid", AppApplication.preferenceProvider.getUid());
					// 上传类型，4为通知
					param.put("type", 4);
					// 通知附件的ZID
					param.put("zid", attachZid);
					Bimp.paths.size();
					// Each file in Bimp.paths is uploaded with the same parameter map, so every
					// file carries the same zid.
					for (String path : Bimp.paths) {
						boolean ok = false;
						try {
							ok = FileUploadUtils.uploadToServer(
									path,
									Common.getHttpAddress(
											Common.URL_SWFUPLOAD, param));
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The first upload that fails (false or an IOException) clears Bimp, closes
						// the progress dialog and reports that file's name, e.g. "abc".
						if (!ok) {
							// 关键地一步，图片上传无法成功则中断并清空数据盒
							Bimp.destroyBimp();
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							msg.what = Common.ERROR;
							msg.obj = "\""
									+ path.substring(
											path.lastIndexOf("/") + 1,
											path.lastIndexOf("."))
									+ "\"图片上传失败";
							handler.sendMessage(msg);
							return;
						}
					}
					// Reaching this point means every upload returned true, so the shared image
					// lists are cleared before the request is sent.
					Bimp.destroyBimp();
					bean = new NotificationBean();
					// 插入地址的时候同样要插入YHID
					ArrayList<String> range = new ArrayList<String>();
					boolean hasme = false;
					for (String uid : joiners) {
						if(uid.equals(AppApplication.preferenceProvider.getUid())){
							hasme = true;
						}
						range.add(contactDBUtils.getContactByUid(uid).getYhid());
					}
					if(!hasme){
						joiners.add(AppApplication.preferenceProvider.getUid());
						range.add(contactDBUtils.getContactByUid(AppApplication.preferenceProvider.getUid()).getYhid());
					}
					bean.setNoticeContent(content);
					bean.setAttachUrl(attachZid);
					bean.setNoticeTitle(et_title.getText().toString());
					bean.setRange(StringUtil.listToString(range, null));
					// The bean travels with the joiners UIDs, and its callbacks report only
					// through the handler.
					AppApplication.dataProvider.addNewNotice(bean, joiners,
							new AjaxCallBack<Object>() {
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onSuccess(Object t) {
									// Success needs a parsed result whose code is "000"; its
									// description then becomes the toast, and handleMsg closes the
									// screen. Any other code only hides the progress dialog, while
									// an exception sends ERROR with a failure text.
									try {
										ResultBaseBean result = (ResultBaseBean) GsonUtil
												.getObject(t.toString(),
														ResultBaseBean.class);
										if (result != null
												&& result.getCode().equals(
														"000")) {
											Message msg = handler
													.obtainMessage();
											msg.what = Common.SUCCESS;
											msg.obj = result.getDescription();
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										Message msg = handler.obtainMessage();
										msg.what = Common.ERROR;
										msg.obj = "添加失败";
										handler.sendMessage(msg);
									} finally {
										// 关闭进度框
										handler.sendEmptyMessage(Common.HIDEPROGRESS);
									}
								}

								@Override
								public void onFailure(Throwable t,
										int errorNo, String strMsg) {
									// Hides the progress dialog and reports a failure toast; the
									// screen stays open.
									handler.sendEmptyMessage(Common.HIDEPROGRESS);
									Message msg = handler.obtainMessage();
									msg.what = Common.ERROR;
									msg.obj = "添加失败";
									handler.sendMessage(msg);
								}
							});
				}
			}).start();
		}
	}

}
