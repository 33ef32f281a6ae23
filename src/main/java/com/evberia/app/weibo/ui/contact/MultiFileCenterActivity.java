/*
 * Pages through a group's files: onRefresh reloads from page 1, onMore asks for the next page, and
 * each reply is merged into datas and pushed to the adapter through handler messages. pageNo is
 * advanced before a request and rolled back when that page fails or comes back empty, so a retry
 * asks for the same page. Every handled message also ends the list's refresh and load-more states.
 */
package com.evberia.app.weibo.ui.contact;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dordatix.chatxmpp.bean.GroupBean;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.MultiFileAdapter;
import com.evberia.app.weibo.bean.FileBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 群组的文件列表, 下拉刷新第1页, 加载更多追加下一页
 */
public class MultiFileCenterActivity extends MyBaseActivity implements MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnMoreListener {
	private static final String TAG = "MultiFileCenterActivity";
	private GroupBean bean;
	private MoMoRefreshListView lv;
	private MultiFileAdapter adapter;
	private ArrayList<FileBean> datas = new ArrayList<FileBean>();
	private int pageNo = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multifile);
		// bean must be present, since initData reads its gid.
		bean = (GroupBean) getIntent().getSerializableExtra("groupbean");
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		lv = (MoMoRefreshListView) findViewById(R.id.lv);
		adapter = new MultiFileAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		lv.setOnMoreListener(this);
	}

	@Override
	protected void initData() {
		AppApplication.dataProvider.getMultiFilesByGid(bean.getGid(), pageNo, pageSize, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				Logger.d(TAG, t.toString());
				Message msg = handler.obtainMessage();
				try {
					ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
					// A null code throws here and lands in the catch, giving the generic "查询失败"
					// message.
					if (result != null && result.getCode().equals("000")) {
						Type dataType = new TypeToken<List<FileBean>>() {
						}.getType();
						ArrayList<FileBean> tempdata = (ArrayList<FileBean>) GsonUtil.getGson().fromJson(result.getData(), dataType);
						// A page shorter than pageSize means there are no more files: with
						// pageSize 20, a reply of 13 hides the load-more footer.
						if (tempdata == null || tempdata.size() < pageSize) {
							handler.sendEmptyMessage(Common.HIDEMORE);
						}
						if (pageNo == 1) {
							datas.clear();
						}
						if (tempdata != null) {
							datas.addAll(tempdata);
						} else if (pageNo > 1) {
							pageNo--;
						}
						handler.sendEmptyMessage(Common.REFRESH);
						return;
					}
					msg.obj = result == null ? "查询失败" : result.getDescription();
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "查询失败";
				}
				// Example: if page 3 fails, pageNo returns to 2 and the next onMore requests page
				// 3 again.
				if (pageNo > 1) {
					pageNo--;
				}
				msg.what = Common.ERROR;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (pageNo > 1) {
					pageNo--;
				}
				Message msg = handler.obtainMessage();
				msg.what = Common.ERROR;
				msg.obj = "查询失败";
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case Common.ERROR:
			showCustomToast(msg.obj.toString());
			break;
		case Common.REFRESH:
			// Each refresh hands the whole accumulated list to the adapter.
			adapter.setData(datas);
			adapter.notifyDataSetChanged();
			break;
		case Common.HIDEMORE:
			lv.hideMoreload();
			break;
		default:
			break;
		}
		// Every message, HIDEMORE and ERROR included, ends both the pull-to-refresh and load-more
		// spinners.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes the reply replace datas instead of appending to it.
		pageNo = 1;
		initData();
	}

	@Override
	public void onMore() {
		pageNo++;
		initData();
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

}
