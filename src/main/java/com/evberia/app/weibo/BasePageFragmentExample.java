/*
 * Fragment that shows a paged list of WorkBean items in a pull-to-refresh list view. initData asks
 * DataProvider for page pageNo of pageSize items and parses the reply. Results reach the UI only
 * as handler messages, which handleMsg turns into adapter updates and list view state changes.
 * Pulling down resets pageNo to 1 and replaces the list, while pulling up increments pageNo and
 * appends. data is created lazily in onResume and dropped in onDestroy, so the first load happens
 * on the first resume.
 */
package com.evberia.app.weibo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.evberia.app.weibo.adapter.WorkAdapter;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.WorkBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class BasePageFragmentExample extends MyBaseFragment implements
		AdapterView.OnItemClickListener,MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnMoreListener, MoMoRefreshListView.OnCancelListener {
	private final String TAG="BasePageFragmentExample";
	private Context context;
	private WorkAdapter adapter=null;
	private MoMoRefreshListView lv;
	private ArrayList<WorkBean> data=null;
	private int pageSize=10;
	/**
	 * Starts at 1. onMore increments it before loading, and the success callback steps it back
	 * when a later page returns no list.
	 */
	private  int pageNo=1 ;//当前页码

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate ");
		super.onCreate(savedInstanceState);
		context = getActivity();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView ");
		View mView = inflater.inflate(R.layout.fragment_tab_work, null);
		lv = (MoMoRefreshListView) mView.findViewById(R.id.lv);
		adapter = new WorkAdapter(context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(this);
		lv.setOnMoreListener(this);
		lv.setOnCancelListener(this);
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads once per lifetime of data; later resumes keep the existing list instead of
		// fetching again.
		if(data==null){
			data = new ArrayList<WorkBean>();
			initData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(data!=null){
			data.clear();
			data=null;
		}
	}

	public void initData(){
		AppApplication.dataProvider.getWorkList(AppApplication.preferenceProvider.getUid(), "0",
				pageNo, pageSize, AppApplication.preferenceProvider.getCompanyCode(),true, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(Object t) {
						try {
							ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(),ResultBaseBean.class);
							if(result!=null){
								// Only code "000" counts as success; any other code, a null result
								// or a parse exception is reported as an ERROR message.
								if(result.getCode().equals("000")){
									//加入list
									Type dataType = new TypeToken<List<WorkBean>>(){}.getType();
									ArrayList<WorkBean> tempdata=GsonUtil.getGson().fromJson(result.getData(), dataType);
									// A short page, for example 7 items when pageSize is 10, or no
									// list at all means there are no further pages, so the
									// load-more footer is hidden.
									if(tempdata==null||tempdata.size()<pageSize){
										//到最终页数
										handler.sendEmptyMessage(Common.HIDEMORE);
									}
									if(tempdata!=null){
										// Page 1 replaces the list; later pages append to it.
										if(pageNo==1){
											data.clear();
										}
										data.addAll(tempdata);
										handler.sendEmptyMessage(Common.REFRESH);
									}else{
										if(pageNo>1){
											pageNo--;
										}
									}
								} else {
									Message msg = new Message();
									msg.what = Common.ERROR;
									msg.obj = result==null?"查询失败":result.getDescription();
									handler.sendMessage(msg);
								}
							}else{
								Message msg = new Message();
								msg.what = Common.ERROR;
								msg.obj = "查询失败";
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = Common.ERROR;
							msg.obj = "查询失败";
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Logger.e(TAG, ""+t.toString());
						handler.sendEmptyMessage(Common.HIDEPROGRESS);
						Message msg = new Message();
						msg.what = Common.ERROR;
						msg.obj = strMsg;
						handler.sendMessage(msg);
					}
				});
	}

	
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// The adapter gets the same list reference. Both the refresh and load-more indicators are
		// reset because either gesture may have started the load.
		case Common.REFRESH://数据加载完毕
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			lv.onRefreshComplete();
			lv.onMoreloadComplete();
			break;
		case Common.HIDEMORE://到了底部,不会去加载更多
			lv.hideMoreload();
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	/*下拉刷新*/
	@Override
	public void onRefresh() {
		pageNo=1;
		initData();
	}


	@Override
	public void onCancel() {
		// Cancelling only resets the indicators; initData's request still runs, and its callback
		// still updates data.
		lv.onRefreshComplete();
		lv.onMoreloadComplete();
	}

	/*上拉加载*/
	@Override
	public void onMore() {
		// Increments before loading; the success callback steps pageNo back only when the reply
		// carries no list.
		pageNo++;
		initData();
	}
	



}
