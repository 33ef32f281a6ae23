/*
 * Lets the user create a new work task or edit an existing one, then sends it to the server
 * through the app's data provider. If the intent carries a "workbean" extra, onCreate fills the
 * form from it and sets updateFlag, so onRightClick calls updateWork with that task's uid instead
 * of addNewWork. Urgency and importance are stored as indexes 0 to 2 picked in createDialog.
 * Participants are a list of uids that comes back from the multi-choose contact screen through
 * onActivityResult. The network callbacks post messages to the inherited handler, and handleMsg
 * shows error and success messages as toasts; a successful reply also finishes the activity.
 */
package com.evberia.app.weibo.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.ui.contact.ContactMultiChooseActivity;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

//发布工作任务
public class PublishedWorkActivity extends MyBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "PUBLISHEDWORKACTIVITY";
	private EditText et_title_newwork;// 任务主题
	private EditText et_descrip_newwork;// 任务描述
	private RelativeLayout rl_attend_newwork;// 参与者
	private RelativeLayout rl_important_newwork;// 重要程度
	private RelativeLayout rl_crazy_newwork;// 紧急程度
	private TextView tv_attend_worktitle_newwork;// 参与者
	private TextView tv_busy_newwork;// 紧急程度
	private TextView tv_important_newwork;// 重要程度
	/**
	 * Read by initDefaultData, the chooser result and both submit calls; in edit mode this field
	 * is replaced by the list that getJoinIds returns.
	 */
	private ArrayList<String> joiners = new ArrayList<String>();// 选择的参与者uid列表
	/**
	 * Request code that onActivityResult checks to recognize the result of the contact chooser.
	 */
	private final int CHOOSEJOINERS = 234;
	private ContactDBUtils contactDBUtils;
	/**
	 * Set only when a bean arrives in onCreate; it makes onRightClick call updateWork instead of
	 * addNewWork.
	 */
	private boolean updateFlag = false;// 更新标识
	private WorkBean workBean;
	private TextView common_title_middle;// 标题
	/**
	 * Index into the dialog labels 不急, 加急, 紧急, so the tapped position is sent unchanged as the
	 * urgency value.
	 */
	private int busyLevel = 0;// 紧急程度
	/**
	 * Index into 不重要, 普通, 重要 and sent unchanged as the importance value, the same way as
	 * busyLevel.
	 */
	private int importantLevel = 0;// 重要程度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newwork);
		contactDBUtils = new ContactDBUtils(context);
		// Null when the screen is opened to create a new task.
		workBean = (WorkBean) getIntent().getSerializableExtra("workbean");
		initTitle();
		// Must run before initDefaultData, which writes into the views that initViews looks up.
		initViews();
		if (workBean != null) {// 重新编辑时候调用
			initDefaultData();
			common_title_middle.setText("编辑工作任务");
			updateFlag = true;
		}
	}

	public void initDefaultData() {

		et_title_newwork.setText(workBean.getTitle());
		et_descrip_newwork.setText(workBean.getDescribe());
		// A value outside 0 to 2 is still stored and submitted, but the label keeps its layout
		// text.
		this.busyLevel = workBean.getBusy();
		switch (workBean.getBusy()) {
		case 0:
			tv_busy_newwork.setText("不急");
			break;
		case 1:
			tv_busy_newwork.setText("加急");
			break;
		case 2:
			tv_busy_newwork.setText("紧急");
			break;
		default:
			break;
		}
		this.importantLevel = workBean.getImportant();
		switch (workBean.getImportant()) {
		case 0:
			tv_important_newwork.setText("不重要");
			break;
		case 1:
			tv_important_newwork.setText("普通");
			break;
		case 2:
			tv_important_newwork.setText("重要");
			break;
		default:
			break;
		}
		if (workBean.getJoinIds() != null) {
			joiners = workBean.getJoinIds();
			StringBuffer bf = new StringBuffer();
			// A uid with no local contact is left out of the label but stays in joiners, so it is
			// still submitted.
			for (String uid : joiners) {
				ContactBean bean = contactDBUtils.getContactByUid(uid);
				if (bean != null) {
					bf.append(contactDBUtils.getContactByUid(uid).getName()
							+ ",");
				}
			}
			// Removes the trailing comma, so "A,B," is shown as "A,B"; if no uid matched a
			// contact, the label is left unchanged.
			if (bf.length() > 0) {
				tv_attend_worktitle_newwork.setText(bf.subSequence(0,
						bf.length() - 1));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		// 任务主题
		et_title_newwork = (EditText) findViewById(R.id.et_title_newwork);
		// 任务描述
		et_descrip_newwork = (EditText) findViewById(R.id.et_descrip_newwork);
		// 任务参与者
		rl_attend_newwork = (RelativeLayout) findViewById(R.id.rl_attend_newwork);
		// 任务重要程度
		rl_important_newwork = (RelativeLayout) findViewById(R.id.rl_important_newwork);
		// 任务紧急程度
		rl_crazy_newwork = (RelativeLayout) findViewById(R.id.rl_crazy_newwork);
		rl_attend_newwork.setOnClickListener(this);
		rl_important_newwork.setOnClickListener(this);
		rl_crazy_newwork.setOnClickListener(this);
		tv_attend_worktitle_newwork = (TextView) findViewById(R.id.tv_attend_worktitle_newwork);
		tv_busy_newwork = (TextView) findViewById(R.id.tv_busy_newwork);
		tv_important_newwork = (TextView) findViewById(R.id.tv_important_newwork);
		common_title_middle = (TextView) findViewById(R.id.common_title_middle);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		// In debug mode the toast appears and no request is sent.
		if (Common.debug) {
			showCustomToast("提交成功");
			return;
		}
		String title = et_title_newwork.getText().toString();// 主题
		String content = et_descrip_newwork.getText().toString();// 描述
		// Always empty here and passed through as the sms argument.
		String sms = "";
		MobclickAgent.onEvent(context, "addNewWork");
		if (updateFlag) {
			// Sends the same fields as addNewWork, plus workBean's uid to identify which task to
			// update.
			AppApplication.dataProvider.updateWork(
					AppApplication.preferenceProvider.getCompanyCode(),
					AppApplication.preferenceProvider.getUid(),
					AppApplication.mVersionCode,
					AppApplication.preferenceProvider.getUsername(),
					DateUtil.getFormatTimeStringForFriendManager(new Date()),
					title, content, joiners, busyLevel, importantLevel, sms,
					workBean.getUid(), new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
							// Blocks repeat taps while the request runs; both onSuccess and
							// onFailure make the button clickable again.
							v.setClickable(false);
							handler.sendEmptyMessage(Common.SHOWPROGRESS);
						}

						@Override
						public void onSuccess(Object t) {
							v.setClickable(true);
							Logger.i(TAG, t.toString());
							// Obtained before the try block so the catch branch can reuse the same
							// message.
							Message msg = handler.obtainMessage();
							try {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(
										t.toString(), ResultBaseBean.class);
								// Only the code "000" counts as success; the toast is queued
								// before finish, so it is still posted.
								if (result != null
										&& result.getCode().equals("000")) {// 更新成功
									msg.what = Common.SUCCESS;
									msg.obj="更新成功";
									handler.sendMessage(msg);
									finish();
								} else {
									msg.what = Common.ERROR;
									msg.obj=result.getDescription();
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								// Any exception thrown while parsing or handling the reply ends
								// here with a generic failure text.
								msg.what = Common.ERROR;
								msg.obj="更新失败";
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							v.setClickable(true);
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							Message msg = handler.obtainMessage();
							msg.what = Common.ERROR;
							msg.obj="更新失败";
							handler.sendMessage(msg);
						}
					});

		} else {
			// Creating a task passes no task uid; the server reply is handled the same way as an
			// update.
			AppApplication.dataProvider.addNewWork(
					AppApplication.preferenceProvider.getCompanyCode(),
					AppApplication.preferenceProvider.getUid(),
					AppApplication.mVersionCode,
					AppApplication.preferenceProvider.getUsername(),
					DateUtil.getFormatTimeStringForFriendManager(new Date()),
					title, content, joiners, busyLevel, importantLevel, sms,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
							v.setClickable(false);
							handler.sendEmptyMessage(Common.SHOWPROGRESS);
						}

						@Override
						public void onSuccess(Object t) {
							v.setClickable(true);
							Logger.i(TAG, t.toString());
							Message msg = handler.obtainMessage();
							try {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(
										t.toString(), ResultBaseBean.class);
								if (result != null
										&& result.getCode().equals("000")) {// 发布成功
									msg.what = Common.SUCCESS;
									msg.obj="更新成功";
									handler.sendMessage(msg);
									finish();
								} else {
									msg.what = Common.ERROR;
									msg.obj=result.getDescription();
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								msg.what = Common.ERROR;
								msg.obj="发布失败";
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							v.setClickable(true);
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							Message msg = handler.obtainMessage();
							msg.what = Common.ERROR;
							msg.obj="发布失败";
							handler.sendMessage(msg);
						}
					});
		}
	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	@Override
	protected void handleMsg(Message msg) {
		// Only ERROR and SUCCESS show a toast, and both expect a String in obj; other codes such
		// as SHOWPROGRESS do nothing here.
		switch (msg.what) {
		case Common.ERROR:
			showCustomToast(msg.obj.toString());
			break;
		case Common.SUCCESS:
			showCustomToast(msg.obj.toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_attend_newwork:// 参与者
			Intent intent = new Intent(context, ContactMultiChooseActivity.class);
			// Passes the current selection as "exist" so the chooser can start from it.
			intent.putStringArrayListExtra("exist", this.joiners);
			startActivityForResult(intent, CHOOSEJOINERS);
			break;
		case R.id.rl_important_newwork:// 重要程度

			// The order of the labels sets the numbers: picking 普通 gives importantLevel 1.
			CharSequence[] important = new CharSequence[] { "不重要", "普通", "重要" };
			createDialog(important, v);
			break;
		case R.id.rl_crazy_newwork:// 紧急程度

			CharSequence[] crazy = new CharSequence[] { "不急", "加急", "紧急" };
			createDialog(crazy, v);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a list dialog; the id of v decides which level the tapped index is written to, so v
	 * must be the importance row or the urgency row.
	 */
	public void createDialog(final CharSequence[] items, final View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				R.style.Translucent_NoTitle);
		builder.setTitle("请选择类型");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (v.getId()) {
				case R.id.rl_important_newwork:
					// For example, tapping the third item stores 2 and shows 重要.
					importantLevel = item;
					tv_important_newwork.setText(items[item]);
					break;
				case R.id.rl_crazy_newwork:
					busyLevel = item;
					tv_busy_newwork.setText(items[item]);
					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult called. requestCode=" + requestCode
				+ ", resultCode=" + resultCode);
		// Any other request code, or a cancelled chooser, leaves joiners and the label unchanged.
		if (RESULT_OK == resultCode && CHOOSEJOINERS == requestCode) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<ContactBean> cBeans = (ArrayList<ContactBean>) data
						.getSerializableExtra("contacts");
				if (cBeans != null) {// 成功接收返回结果
					// The returned contacts replace the previous selection; they are not merged
					// with it.
					joiners.clear();
					StringBuffer bf = new StringBuffer();
					for (ContactBean bean : cBeans) {
						joiners.add(bean.getUid());
						Logger.d(TAG, "joinerName=" + bean.getName());
						bf.append(bean.getName() + ",");
					}
					if (bf.length() > 0) {
						tv_attend_worktitle_newwork.setText(bf.subSequence(0,
								bf.length() - 1));
					} else {
						// At this point the empty list has already replaced joiners, and the label
						// still shows the earlier names.
						showCustomToast("参与者不能为空，至少要包括自己");
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		workBean = null;
		super.onDestroy();
		// Releases the contact helper created in onCreate, after the base class has run its own
		// teardown.
		contactDBUtils.release();
	}

}
