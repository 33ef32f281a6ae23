/*
 * Shows the current user's sign-in history as a paged, pull-to-refresh list and opens a location
 * screen for a tapped record. initData fetches page pageNo with pageSize rows. A refresh resets
 * pageNo to 1 and replaces the list, while load-more increments pageNo and appends. Results and
 * errors reach handleMsg through the handler, which rebinds the adapter and ends the list's
 * refresh and load-more indicators. pageNo is stepped back whenever a later page fails or comes
 * back empty, so the next load-more asks for the same page again.
 */
package com.evberia.app.weibo.ui.signin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.SignInHistoryAdapter;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.db.ContactDBUtils;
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

public class SignInHistoryActivity extends MyBaseActivity implements MoMoRefreshListView.OnRefreshListener,
                MoMoRefreshListView.OnCancelListener, MoMoRefreshListView.OnMoreListener,
                AdapterView.OnItemClickListener {
        
    private static final String TAG = "SignInHistoryActivity";
    
    /**
     * All rows loaded so far, across pages; the adapter is handed this list on each REFRESH
     * message.
     */
    private ArrayList<SignHistoryNew> datas;
    
    private MoMoRefreshListView lv;
    
    private SignInHistoryAdapter sAdapter;
    
    /**
     * One-based number of the page last requested. It changes in onRefresh, onMore and onCancel
     * and through the rollback in the request callbacks.
     */
    private int pageNo = 1;
    
    private int pageSize = 20;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_history);
        datas = new ArrayList<SignHistoryNew>();
        initViews();
        initTitle();
        initEvents();
        initData();
    }
    
    @Override
    protected void initViews() {
        lv = (MoMoRefreshListView) findViewById(R.id.lv);
        // Besides the rows, the adapter receives the company's begin and end times from
        // preferences.
        sAdapter = new SignInHistoryAdapter(context, AppApplication.preferenceProvider.getCompanyBeginTime(),
                AppApplication.preferenceProvider.getCompanyEndTime());
        lv.setAdapter(sAdapter);
        lv.setOnItemClickListener(this);
    }
    
    public void initEvents() {
        lv.setOnRefreshListener(this);
        lv.setOnMoreListener(this);
        lv.setOnCancelListener(this);
    }
    
    @Override
    protected void initData() {
        AppApplication.dataProvider.getSignHistoryList(AppApplication.preferenceProvider.getUid(),
                AppApplication.preferenceProvider.getCompanyCode(), pageNo, pageSize, new AjaxCallBack<Object>() {
                    
                    @Override
                    public void onStart() {
                        // Starts the load-more indicator for every request, including a refresh;
                        // handleMsg ends it.
                        lv.onMoreBegin();
                        super.onStart();
                    }
                    
                    @Override
                    public void onSuccess(Object t) {
                        Message msg = handler.obtainMessage();
                        try {
                            ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(),
                                            ResultBaseBean.class);
                            {
                                Logger.d("SignHistoryList", t.toString());
                                if (result != null && result.getCode().equals("000")) {
                                    
                                    // The data field is a JSON string inside the result envelope,
                                    // so it is parsed a second time as a list of SignHistoryNew.
                                    Type dataType = new TypeToken<List<SignHistoryNew>>() {
                                    }.getType();
                                    try {
                                        ArrayList<SignHistoryNew> tempdata = GsonUtil
                                                        .getGson().fromJson(result.getData(), dataType);
                                        if (tempdata != null) {
                                            if (tempdata.size() < pageSize) {// 当pageSize没填满时 认为已经是最后一页数据了
                                                // With pageSize 20, a page of 7 rows sends HIDEMORE
                                                // before REFRESH, while a full page of 20 sends only
                                                // REFRESH.
                                                handler.sendEmptyMessage(Common.HIDEMORE);
                                            }
                                            // 更新操作
                                            if (pageNo == 1) {
                                                datas.clear();// 如果是刷新操作（pageNo=1），清空原有数据
                                            }
                                            datas.addAll(tempdata);// 再把请求结果添加到datas总集合中
                                            handler.sendEmptyMessage(Common.REFRESH);
                                        } else {
                                            // 最后一页数据返回空数据, pageNo-1 && no_data处理
                                            if (pageNo > 1) {
                                                pageNo--;
                                            }
                                            handler.sendEmptyMessage(Common.HIDEMORE);
                                        }
                                    } catch (JsonSyntaxException e) {
                                        // pageNo-1, 提示信息
                                        if (pageNo > 1) {
                                            pageNo--;
                                        }
                                        msg.what = Common.ERROR;
                                        // On a parse failure, the raw data string itself becomes
                                        // the toast text.
                                        msg.obj = result.getData();
                                        handler.sendMessage(msg);
                                    }
                                    
                                } else {// 服务器返回状态码非000时
                                // pageNo-1, 提示信息
                                    if (pageNo > 1) {
                                        pageNo--;
                                    }
                                    msg.what = Common.ERROR;
                                    // A code other than "000" shows the server's description, and
                                    // a null result falls back to the fixed text.
                                    msg.obj = (result == null ? "查询失败" : result.getDescription());
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // pageNo-1, 提示信息
                            if (pageNo > 1) {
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
                        // For example, onMore raises pageNo from 2 to 3, the request fails, pageNo
                        // returns to 2, and the next onMore asks for page 3 again. Page 1 is never
                        // lowered.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        // Hides the progress indicator, and the ERROR message then also ends the
                        // list's indicators in handleMsg.
                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
                        Message msg = handler.obtainMessage();
                        msg.what = Common.ERROR;
                        msg.obj = "查询失败";
                        handler.sendMessage(msg);
                        
                    }
                });
    }
    
    @Override
    protected void onLeftClick(View v) {
        finish();
    }
    
    @Override
    protected void onRightClick(View v) {
    }
    
    @Override
    protected void handleMsg(Message msg) {
        // A null obj on ERROR or SUCCESS returns early and skips the indicator reset below. Every
        // other path ends both the refresh and the load-more states.
        switch (msg.what) {
        case Common.ERROR:
            if (msg.obj != null) {
                showCustomToast(msg.obj.toString());
            } else {
                return;
            }
            break;
        case Common.SUCCESS:
            if (msg.obj != null) {
                showCustomToast(msg.obj.toString());
            } else {
                return;
            }
            break;
        case Common.REFRESH:
            // The adapter is given the whole accumulated list, not just the latest page.
            sAdapter.setData(datas);
            sAdapter.notifyDataSetChanged();
            break;
        case Common.HIDEMORE:
            break;
        default:
            break;
        }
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
    public void onMore() {
        // Increments before fetching, and the callbacks roll the value back on failure or on an
        // empty page.
        pageNo++;
        initData();
    }
    
    @Override
    public void onCancel() {
        pageNo--;
    }
    
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the success callback clear datas before adding the new rows.
        pageNo = 1;
        initData();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shifts the list position by one to index datas, so row 1 maps to datas[0].
        position = position - 1;
        // 列表头部或底部的点击不对应任何记录
        if (position < 0 || position >= datas.size()) {
            return;
        }
        SignHistoryNew signHistory = datas.get(position);
        // 查询本地数据库，获取员工全名
        ContactDBUtils dbUtils = new ContactDBUtils(context);
        // If the local contact database has this user, its name replaces the record's user name
        // before the record is passed on; otherwise the record is left unchanged.
        ContactBean cBean = dbUtils.getContactByUid(signHistory.getUserUid());
        if (cBean != null)
            signHistory.setUserName(cBean.getName());
        
        Intent intent = new Intent(context, SignerLocActivity.class);// 跳到位置页面
        // The whole record is passed as the "signHistory" extra for SignerLocActivity.
        intent.putExtra("signHistory", signHistory);
        startActivity(intent);
    }
    
}
