/*
 * Lists work items page by page from the data provider and lets the user delete an item they own
 * after confirming. Pull to refresh sets pageNo to 1 and load-more raises it by one; initData then
 * fetches that page. Network callbacks post messages to the handler, and handleMsg updates the
 * adapter, shows errors or hides the load-more footer. The data list and pageNo are shared state.
 * Each failure path while loading lowers pageNo when it is above 1, so the next load-more asks for
 * the same page again.
 */
package com.evberia.app.weibo.ui.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.WorkAdapter;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.NetworkUtils;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class DoneWorkActivity extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnMoreListener,
		MoMoRefreshListView.OnCancelListener {
	/**
	 * Used only as the tag for the failure log in initData.
	 */
	private final String TAG = "MainWorkFragment";
	private WorkAdapter adapter;
	private ArrayList<WorkBean> data;
	private MoMoRefreshListView lv;
	/**
	 * pageNo is 1-based. pageSize is both the requested page size and the count below which a page
	 * is treated as the last one.
	 */
	private int pageSize = 10, pageNo = 1;
	/**
	 * Custom message code whose obj carries the list index of the deleted item.
	 */
	private static final int DELETE_SUCCESS = 555;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_donework);
		// The activity owns this list; the adapter receives it through setData whenever a REFRESH
		// message is handled.
		data = new ArrayList<WorkBean>();
		initTitle();
		initViews();
	}

	/**
	 * Makes this activity the list's item, long-press, refresh, more and cancel listener.
	 */
	protected void initViews() {
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		adapter = new WorkAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		lv.setOnRefreshListener(this);
		lv.setOnMoreListener(this);
		lv.setOnCancelListener(this);
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {

	}

	@Override
	protected void registObserver() {

	}

	@Override
	protected void unRegistObserver() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the list from page 1 every time the screen comes back, as a pull to refresh does,
		// which also shows the load-more footer again.
		lv.onManualRefresh();
	}

	/**
	 * Loads the page given by pageNo, so callers set pageNo before calling it.
	 */
	@Override
	public void initData() {
		// debug mode fills the list with empty placeholder items
		if (Common.debug) {
			// Only page 1 replaces the contents; later pages are appended.
			if (pageNo == 1) {
				if (data == null) {
					data = new ArrayList<WorkBean>();
				} else {
					data.clear();
				}
			}
			ArrayList<WorkBean> tempdata = new ArrayList<WorkBean>();
			for (int i = 0; i < pageSize; i++) {
				WorkBean temp = new WorkBean();
				tempdata.add(temp);
			}
			data.addAll(tempdata);
			// Goes through the handler so the adapter is updated in handleMsg, the same as on the
			// network path.
			handler.sendEmptyMessage(Common.REFRESH);
			return;
		}
		// With no connection the page counter is rolled back, so the next load-more repeats the
		// page that failed.
		if (!NetworkUtils.checkConnection(context)) {
			if (pageNo > 1) {
				pageNo--;
			}
			showCustomToast("请检查网络连接");
		} else {

			AppApplication.dataProvider.getWorkList(
					AppApplication.preferenceProvider.getUid(), "1", pageNo,
					pageSize, AppApplication.preferenceProvider.getCompanyCode(), true,
					new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
							handler.sendEmptyMessage(Common.SHOWPROGRESS);
						}

						@Override
						public void onSuccess(Object t) {
							// Obtained before the try so both error branches can fill in and send
							// the same message.
							Message msg = handler.obtainMessage();
							try {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								ResultBaseBean result = (ResultBaseBean) GsonUtil
										.getObject(t.toString(),
												ResultBaseBean.class);

								// "000" is treated as success; a null parse or any other code
								// counts as failure, and the server's description becomes the
								// toast text.
								if (result == null
										|| !result.getCode().equals("000")) {
									if (pageNo > 1) {
										pageNo--;
									}
									msg.what = Common.ERROR;
									msg.obj = result == null ? "查询失败"
											: result.getDescription();
									handler.sendMessage(msg);
									return;
								}
								// The TypeToken keeps the generic List<WorkBean> type, so Gson
								// builds WorkBean objects for each element.
								Type dataType = new TypeToken<List<WorkBean>>() {
								}.getType();
								try {
									ArrayList<WorkBean> tempdata = GsonUtil
											.getGson().fromJson(
													result.getData(), dataType);
									if (tempdata != null) {
										// A short page marks the end: with pageSize 10, a page of
										// 7 hides the footer. A full page of 10 keeps it, and an
										// empty page returned after that hides it.
										if (tempdata.size() < pageSize) {
											handler.sendEmptyMessage(Common.HIDEMORE);
										}
										// Page 1 clears the old rows only after a successful
										// parse, so a failed refresh leaves the current list
										// showing.
										if (pageNo == 1) {
											data.clear();
										}
										data.addAll(tempdata);
										handler.sendEmptyMessage(Common.REFRESH);
									} else {
										if (pageNo > 1) {
											pageNo--;
										}
										handler.sendEmptyMessage(Common.HIDEMORE);
									}

								} catch (JsonSyntaxException e) {
									if (pageNo > 1) {
										pageNo--;
									}
									msg.what = Common.ERROR;
									// On a parse failure the raw data string is shown as the error
									// text.
									msg.obj = result.getData();
									handler.sendMessage(msg);
									return;
								}

							} catch (Exception e) {
								e.printStackTrace();
								if (pageNo > 1) {
									pageNo--;
								}
								msg.what = Common.ERROR;
								msg.obj = "查询失败";
								handler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Logger.e(TAG, "" + t.toString());
							if (pageNo > 1) {
								pageNo--;
							}
							handler.sendEmptyMessage(Common.HIDEPROGRESS);
							Message msg = handler.obtainMessage();
							msg.what = Common.ERROR;
							msg.obj = strMsg;
							handler.sendMessage(msg);
						}

					});
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.REFRESH:
			// refresh the list
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case Common.ERROR:
			// show a toast
			showCustomToast(msg.obj == null ? "查询失败" : msg.obj.toString());
			break;
		case DELETE_SUCCESS:
			// The index is the row position captured when the long press happened.
			if (msg.obj != null) {
				int index = (Integer) msg.obj;
				data.remove(index);
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			}
			break;
		case Common.HIDEMORE:
			// no more pages to load
			lv.hideMoreload();

			break;
		default:
			break;
		}
		// Runs after every message handleMsg receives, so both the refresh header and the
		// load-more footer stop spinning even after an error.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onCancel() {
		// Cancelling only stops the indicators; pageNo is left unchanged.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onMore() {
		// The page is advanced before fetching; the failure paths in initData step it back.
		pageNo++;
		initData();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list view has a header row
		int index = position - 1;
		if (data.get(index) != null) {
			Intent intent = new Intent(context, WorkDetailActivity.class);
			intent.putExtra("workbean", data.get(index));
			startActivity(intent);
		} else {
			showCustomToast("任务不存在");
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same one-row header offset as onItemClick.
		final int index = position - 1;
		final WorkBean workBean = data.get(index);
		if (workBean != null) {
			// Only the item's owner, compared against the current user id, may delete it; for
			// anyone else a toast is shown and the press is still consumed.
			if (!workBean.getOwnerId().equals(
					AppApplication.preferenceProvider.getUid())) {
				showCustomToast("非本人发起不能删除");
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					R.style.Translucent_NoTitle);
			builder.setMessage("确认删除任务吗？");
			builder.setTitle("结束任务");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The request sends the work item's uid, a fixed "1", the company code
							// and the app version name.
							AppApplication.dataProvider.deleteWork(workBean.getUid(), "1",
									AppApplication.preferenceProvider.getCompanyCode(), AppApplication.mVersionName,
									new AjaxCallBack<Object>() {

										@Override
										public void onStart() {
											super.onStart();
											handler.sendEmptyMessage(Common.SHOWPROGRESS);
										}

										@Override
										public void onSuccess(Object t) {
											Message msg = handler
													.obtainMessage();
											try {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
												// If the code is not "000", nothing is shown beyond
												// hiding the progress indicator.
												if (result != null && result.getCode().equals("000")) {
													showCustomToast(result.getDescription());
													msg.what = DELETE_SUCCESS;
													// The index captured at long-press time is handed to
													// handleMsg, which removes that row from data.
													msg.obj = index;
													handler.sendMessage(msg);
												}
											} catch (Exception e) {
												msg.what = Common.ERROR;
												msg.obj = "结束工作任务失败";
												handler.sendMessage(msg);
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											handler.sendEmptyMessage(Common.HIDEPROGRESS);
											Message msg = handler.obtainMessage();
											msg.what = Common.ERROR;
											msg.obj = "结束工作任务失败";
											handler.sendMessage(msg);
										}
									});
							// The dialog closes as soon as the request is started; the result
							// arrives later through the handler.
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		// Returning true consumes the long press, so a normal item click is not fired as well.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title view opens the screen for publishing a new work item.
		case R.id.common_title_right:
			Intent intent = new Intent(context, PublishedWorkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears and drops the list, so a callback that arrives after this point finds data null.
		if (data != null) {
			data.clear();
			data = null;
		}
	}

}
