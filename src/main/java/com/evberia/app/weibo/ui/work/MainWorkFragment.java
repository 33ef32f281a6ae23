/*
 * Shows the user's work items in a pull-to-refresh list that loads pages from the server and lets
 * the owner of an item end or delete it. Pull-to-refresh resets pageNo to 1 and load-more
 * increments it; both then call initData, which fetches one page (or builds blank beans in debug
 * mode) and reports the result as handler messages. handleMsg applies those messages to the shared
 * data list and adapter, then stops the list's refresh and load-more indicators. A long press
 * sends an end or delete request, and on success the row is removed by its index through a
 * DELETEORDONEWORK message.
 */
package com.evberia.app.weibo.ui.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.WorkAdapter;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MainWorkFragment extends MyBaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
,AdapterView.OnItemLongClickListener,MoMoRefreshListView.OnRefreshListener,MoMoRefreshListView.OnMoreListener,MoMoRefreshListView.OnCancelListener{

	private final String TAG = "MainWorkFragment";
	private WorkAdapter adapter;
	private ArrayList<WorkBean> data;
	private MoMoRefreshListView lv;
	/**
	 * pageNo is 1-based and is changed before each request; failed or empty loads step it back, so
	 * the next load-more asks for the same page again.
	 */
	private int pageSize = 10, pageNo = 1;
	private View rootView = null;
	private ImageView common_title_right_add,common_title_donework;
	private Context context;
	/**
	 * Local message code for a finished end/delete; the message's obj carries the data index of
	 * the row to remove.
	 */
	private static final int DELETEORDONEWORK = 7777;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView ");
		// The inflated view, list and adapter are built only once and cached in rootView, so a
		// recreated view keeps the loaded data.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tab_work, null);
			data = new ArrayList<WorkBean>();
			lv = (MoMoRefreshListView) rootView.findViewById(R.id.lv);
			adapter = new WorkAdapter(getActivity());
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setOnItemLongClickListener(this);
			lv.setOnRefreshListener(this);
			lv.setOnMoreListener(this);
			lv.setOnCancelListener(this);
			common_title_right_add = (ImageView) rootView.findViewById(R.id.common_title_right_add);
			common_title_right_add.setOnClickListener(this);
			common_title_donework = (ImageView) rootView.findViewById(R.id.common_title_donework);
			common_title_donework.setOnClickListener(this);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
		final ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a refresh automatically only when nothing is loaded yet, so returning to the tab
		// does not reload a filled list.
		if (data == null || data.size() == 0) {
			lv.onManualRefresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.clear();
			data = null;
		}
	}

	public void initData() {
		// Debug mode skips the network and appends 10 blank WorkBeans per page; page 1 first
		// empties the list, just like the server path.
		if (Common.debug) {
			if (pageNo == 1) {
				if (data == null)
					data = new ArrayList<WorkBean>();
				else
					data.clear();
			}
			ArrayList<WorkBean> tempdata = new ArrayList<WorkBean>();
			for (int i = 0; i < 10; i++) {
				WorkBean temp = new WorkBean();
				tempdata.add(temp);
			}
			data.addAll(tempdata);
			handler.sendEmptyMessage(Common.REFRESH);
			return;
		}
		AppApplication.dataProvider.getWorkList(AppApplication.preferenceProvider.getUid(), "0", pageNo, pageSize,
				AppApplication.preferenceProvider.getCompanyCode(), true, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(final Object t) {
				// Obtained before the try so every error branch below can fill in and send the
				// same message.
				Message msg = handler.obtainMessage();
				try {
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
					ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
					Log.i(TAG, t.toString());
					// "000" is the code this screen treats as success; any other code, or an
					// unparsable reply, goes to the else branch with the server's description.
					if (result != null && result.getCode().equals("000")) {
						Type dataType = new TypeToken<List<WorkBean>>() {
						}.getType();

						try {
							ArrayList<WorkBean> tempdata = GsonUtil.getGson().fromJson(
									result.getData(), dataType);
							// A null page counts as "no more data": the page number is rolled back
							// and load-more is hidden without changing the list.
							if (tempdata == null) {
								if (pageNo > 1) {
									pageNo--;
								}
								handler.sendEmptyMessage(Common.HIDEMORE);
								return;
							}
							// A page shorter than pageSize is the last one. For example, with
							// pageSize 10 a reply of 7 items hides load-more and appends the 7.
							// Both branches replace the list on page 1 and append on later pages.
							if (tempdata.size() < pageSize) {
								// 最后一页，隐藏加载更多
								handler.sendEmptyMessage(Common.HIDEMORE);
								if (pageNo == 1) {
									data.clear();
								}
								data.addAll(tempdata);
							} else {
								if (pageNo == 1) {
									data.clear();
								}
								data.addAll(tempdata);
							}
							// 更新界面
							handler.sendEmptyMessage(Common.REFRESH);
						} catch (JsonSyntaxException e) {
							// An unparsable data field rolls back the page and shows the raw data
							// string as the error text.
							if (pageNo > 1) {
								pageNo--;
							}
							msg.what = Common.ERROR;
							msg.obj = result.getData();
							handler.sendMessage(msg);
						}

					} else {
						// Rollback example: a failed request for page 3 sets pageNo back to 2, so
						// the next onMore asks for page 3 again. Page 1 is never decremented.
						if (pageNo > 1) {
							pageNo--;
						}
						msg.what = Common.ERROR;
						msg.obj = result == null ? "查询失败" : result.getDescription();
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any other exception here, such as a null code in the result, is reported
					// with the generic failure text.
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
			public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
				Logger.e(TAG, "" + t.toString());
				// A network failure rolls back the page the same way as a failed reply, then hides
				// the progress and shows the error.
				if (pageNo > 1) {
					pageNo--;
				}
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				Message msg = handler.obtainMessage();
				msg.what = Common.ERROR;
				msg.obj = "查询失败";
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void handleMsg(final Message msg) {
		// Every case that reaches the end of the switch stops both list indicators. Only a
		// DELETEORDONEWORK message without an index returns early and leaves them running.
		switch (msg.what) {
		case Common.REFRESH:
			// 列表数据已更新
			for(int i=0;i<data.size();i++){
				// Logs each item's uid before the adapter is given the updated list.
				Logger.e(TAG, i+"="+data.get(i).getUid());
			}
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case Common.HIDEMORE:
			// 没有更多数据
			adapter.setData(data);
			lv.hideMoreload();
			adapter.notifyDataSetChanged();
			break;
		case Common.ERROR:
			showCustomToast(msg.obj == null ? "查询失败" : msg.obj.toString());
			break;
		case DELETEORDONEWORK:
			if (msg.obj != null) {
				// The index was captured when the row was long-pressed. Removing it from data and
				// re-setting the adapter drops that row from the screen.
				int pos = (Integer) msg.obj;
				data.remove(pos);
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			} else
				return;
			break;
		default:
			break;
		}
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onCancel() {
		// Cancelling only stops the indicators. pageNo and data are left as they are.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onMore() {
		// Advances to the next page before requesting it. The failure paths in initData undo this
		// step.
		pageNo++;
		initData();
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes a successful reply replace the list instead of appending to
		// it.
		pageNo = 1;
		initData();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// List positions are one higher than data indices here, so position 1 maps to data index
		// 0.
		int index = position - 1;
		if (data.get(index) != null) {
			Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
			// The whole bean is passed as an extra, which needs WorkBean to be Serializable or
			// Parcelable for putExtra to accept it.
			intent.putExtra("workbean", data.get(index));
			startActivity(intent);
		}else{
			showCustomToast("任务不存在");
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final int index = position-1;
		final WorkBean workBean = data.get(index);
		// A one-element array lets the anonymous choice listener record the selection, because
		// captured locals must be final.
		final int[] type = new int[1];
		if(workBean != null){
			// Only the item's owner may end or delete it; the owner id is compared with the
			// logged-in uid.
			if(!workBean.getOwnerId().equals(AppApplication.preferenceProvider.getUid())){
				showCustomToast("非本人发起不能删除");
			}else{
				String[] choiceItems = new String[] { "结束任务","删除任务" };
				AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Translucent_NoTitle);
				builder.setTitle("结束任务");
				// Item 0 is preselected, which matches type[0]'s initial value of 0, so confirming
				// without touching the list ends the task.
				builder.setSingleChoiceItems(choiceItems,
						0,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								type[0] = which;
							}
						});
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// 0 sends an end request and 1 sends a delete request. Any other
								// value returns before dismiss, so the dialog stays open.
								switch (type[0]) {
								case -1:
									showCustomToast("无法删除或结束");
									return;
								case 0:
									//直接结束
									AppApplication.dataProvider.doneWork(workBean.getUid(), AppApplication.preferenceProvider.getCompanyCode(), AppApplication.mVersionName,new AjaxCallBack<Object>(){
										@Override
										public void onStart() {
											super.onStart();
											handler.sendEmptyMessage(Common.SHOWPROGRESS);
										}
										
										@Override
										public void onSuccess(Object t) {
											Message msg = handler.obtainMessage();
											try {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(
														t.toString(), ResultBaseBean.class);
												// A reply without the success code sends no message,
												// so the row stays and only the progress is hidden.
												if (result != null
														&& result.getCode().equals("000")) {
													showCustomToast(result.getDescription());
													msg.what = DELETEORDONEWORK;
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
										public void onFailure(Throwable t,int errorNo, String strMsg) {
											handler.sendEmptyMessage(Common.HIDEPROGRESS);
											Message msg = handler.obtainMessage();
											msg.what = Common.ERROR;
											msg.obj = "结束工作任务失败";
											handler.sendMessage(msg);
										}
									});
									break;
								case 1:
									// 直接删除
									AppApplication.dataProvider.deleteWork(workBean.getUid(), "0",AppApplication.preferenceProvider.getCompanyCode(),AppApplication.mVersionName,new AjaxCallBack<Object>() {
										@Override
										public void onStart() {
											super.onStart();
											handler.sendEmptyMessage(Common.SHOWPROGRESS);
										}
										
										@Override
										public void onSuccess(Object t) {
											Message msg = handler.obtainMessage();
											try {
												handler.sendEmptyMessage(Common.HIDEPROGRESS);
												ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(
														t.toString(), ResultBaseBean.class);
												if (result != null
														&& result.getCode().equals("000")) {
													showCustomToast(result.getDescription());
													msg.what = DELETEORDONEWORK;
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
										public void onFailure(Throwable t,int errorNo, String strMsg) {
											handler.sendEmptyMessage(Common.HIDEPROGRESS);
											Message msg = handler.obtainMessage();
											msg.what = Common.ERROR;
											msg.obj = "结束工作任务失败";
											handler.sendMessage(msg);
										}
									});
									break;
								default:
									return;
								}
								// Reached only after a request was started; the dialog closes
								// while the request runs in the background.
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The title buttons open the publish-work screen and the done-work screen.
		switch (v.getId()) {
		case R.id.common_title_right_add:
			//点击添加按钮添加工作
			Intent intent = new Intent(context,PublishedWorkActivity.class);
			startActivity(intent);
			break;
		case R.id.common_title_donework:
			Intent intent1 = new Intent(context,DoneWorkActivity.class);
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Only calls super; the view itself stays cached in rootView for the next onCreateView.
		super.onDestroyView();
	}
}
