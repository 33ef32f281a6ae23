/*
 * Shows the current user's notifications as a paged, pull-to-refresh list and clears the "admin"
 * unread count when opened. Refreshing resets pageNo to 1 and loading more raises it; both then
 * call initData, which requests that page and merges the result into data. The network callback
 * updates data and pageNo, then posts REFRESH, HIDEMORE or ERROR messages, which handleMsg applies
 * to the adapter and the list view. Every failure path steps pageNo back, so the next load-more
 * asks for the same page again.
 */
package com.evberia.app.weibo.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.NotificationAdapter;
import com.evberia.app.weibo.bean.NotificationBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.InboxDBUtils;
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

/**
 * @Description: 通知
 */
public class NotificationListActivity extends MyBaseActivity implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnMoreListener, MoMoRefreshListView.OnCancelListener {
	private final String TAG = "NotificationListActivity";

	private NotificationAdapter adapter;
	private MoMoRefreshListView lv;

	private ArrayList<NotificationBean> data;
	private InboxDBUtils inboxDBUtils;

	/**
	 * A page with fewer items than this is treated as the last one: with 10, a reply of 7 items
	 * hides load-more.
	 */
	private int pageSize = 10;
	/**
	 * The 1-based page for the next request; it stays at least 1 because it is only decremented
	 * when above 1.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		inboxDBUtils = new InboxDBUtils(context);
		initTitle();
		initViews();
		// This runs before any fetch, so unread marks clear even if loading then fails.
		inboxDBUtils.clearUnreadBySessionid("admin");
		// The first page loads once here, with the more-load indicator showing until handleMsg
		// completes it.
		lv.onMoreBegin();
		initData();
	}

	@Override
	protected void initViews() {
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		adapter = new NotificationAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnMoreListener(this);
		lv.setOnCancelListener(this);
		lv.setOnItemClickListener(this);
		data = new ArrayList<NotificationBean>();
	}

	@Override
	protected void initData() {
		// Debug mode skips the network and appends ten empty beans on every call, so repeated
		// loads keep growing the list.
		if (Common.debug) {
			if (data == null) {
				data = new ArrayList<NotificationBean>();
			}
			for (int i = 0; i < 10; i++) {
				NotificationBean temp = new NotificationBean();
				data.add(temp);
			}
			handler.sendEmptyMessage(Common.REFRESH);
			return;
		}

		if (!NetworkUtils.checkConnection(context)) {
			showCustomToast("请检查网络连接");
			// 没有发出请求: 退回onMore前进的页码, 并结束刷新和加载更多
			if(pageNo>1){
				pageNo--;
			}
			onCancel();
		} else {
			AppApplication.dataProvider.getNotificationList(AppApplication.preferenceProvider.getUid(),pageNo,pageSize,new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onSuccess(Object t) {
					Message msg = handler.obtainMessage();
					try {
						ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
        				Logger.d(TAG, "--00--"+t.toString());
						// Only code "000" counts as success; a null result or any other code goes
						// to the error branch with the description or a fallback text.
						if (result != null && result.getCode().equals("000")) {
							Type dataType = new TypeToken<List<NotificationBean>>() {}.getType();
							try {
								ArrayList<NotificationBean> tempdata = GsonUtil.getGson().fromJson(result.getData(),dataType);
								if (tempdata != null) {
									// Both branches merge the same way and differ only in
									// HIDEMORE: with pageSize 10, a 4-item reply is appended and
									// load-more is hidden.
									if(tempdata.size()<pageSize){
										handler.sendEmptyMessage(Common.HIDEMORE);
										// Page 1 replaces the list; later pages append to it.
										if(pageNo==1){
											data.clear();
						        		}
										data.addAll(tempdata);
										handler.sendEmptyMessage(Common.REFRESH);
									}else{
										if(pageNo==1){
											data.clear();
										}
						        		data.addAll(tempdata);
										handler.sendEmptyMessage(Common.REFRESH);
									}
				        			
								} else {
					        		if(pageNo>1){
					        			pageNo--;
					        		}
									handler.sendEmptyMessage(Common.HIDEMORE);
								}
								
							} catch (JsonSyntaxException e) {
								if(pageNo>1){
				        			pageNo--;
				        		}
								// Two messages go out here, and handleMsg ends the loading states
								// for each.
								handler.sendEmptyMessage(Common.HIDEMORE);
								msg.what = Common.ERROR;
								msg.obj = result.getData();
								handler.sendMessage(msg);
							}
						} else {
			        		if(pageNo>1){
			        			pageNo--;
			        		}
							msg.what = Common.ERROR;
							msg.obj = result == null ? "查询失败" : result.getDescription();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
		        		if(pageNo>1){
		        			pageNo--;
		        		}
						msg.what = Common.ERROR;
						msg.obj = "查询失败";
						handler.sendMessage(msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Logger.e(TAG, "" + t.toString());
					// 请求失败: 退回onMore前进的页码, 下次加载更多仍取这一页
					if(pageNo>1){
						pageNo--;
					}
					// The more-load ends here directly; the HIDEPROGRESS and ERROR messages that
					// follow also reach handleMsg.
					lv.onMoreloadComplete();
					handler.sendEmptyMessage(Common.HIDEPROGRESS);
					Message msg = handler.obtainMessage();
					msg.what = Common.ERROR;
					msg.obj = "查询失败";
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.clear();
			data = null;
		}
	}

	@Override
	protected void onLeftClick(View v) {
		this.finish();
	}
	
	@Override
	protected void onRightClick(View v) {
		Intent intent = new Intent(context, NotificationNewActivity.class);
		startActivityForResult(intent, 555);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 555 ties this result to the new-notification screen; after a successful
		// post the list is asked to refresh.
		if (resultCode == RESULT_OK && requestCode == 555) {
			lv.onManualRefresh();
		}
	}
	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.REFRESH:
			// The adapter gets this activity's own list object, so later changes to data show
			// after the next notify.
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case Common.HIDEMORE:
			lv.hideMoreload();
			break;
		default:
			break;
		}
		// These run after every message, even ones the switch ignores, so no reply leaves a
		// spinner showing.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of data indices: position 1 opens data.get(0).
		position = position - 1;
		Intent intent = new Intent(context, NotificationDetailActivity.class);
		intent.putExtra("bean", data.get(position));
		startActivity(intent);
	}

	@Override
	public void onCancel() {
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onMore() {
		// The page advances before the fetch. The failure paths of initData undo this.
		pageNo++;
		initData();
	}

	@Override
	public void onRefresh() {
		// Starting again at page 1 makes a successful reply clear the old items before adding the
		// new ones.
		pageNo = 1;
		initData();
	}

}
