/*
 * Lists the sign-in points for the stored company code and user uid, and lets the user who created
 * a point edit or delete it. initData fetches the list over the network, and its callbacks post
 * SHOWPROGRESS, HIDEPROGRESS, REFRESH or ERROR messages. handleMsg then saves the list to the
 * local point table and passes it to the adapter. The add button and an item tap open
 * SetSignPointActivity for a result, and a RESULT_OK return reloads the list. A long press or the
 * adapter's circle delete goes through deleteSignPointDialog, whose successful reply posts
 * SUCCESS, which reloads the list again.
 */
package com.evberia.app.weibo.ui.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.BasicLocationActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.adapter.SignPointListAdapter;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.db.PointDBUtils;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.MoMoRefreshListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class SignPointListActivity extends BasicLocationActivity
        implements View.OnClickListener, BasicLocationActivity.OnLocationResultListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener , SignPointListAdapter.OnClickCircleDeleteListener {
    private static final String TAG = "SignPointListActivity";
    private MoMoRefreshListView lv;
    private SignPointListAdapter sAdapter;
    /**
     * Backing list shared by the whole screen: initData's callback refills it, REFRESH writes it
     * to the local table and hands it to the adapter, and the click handlers index into it.
     */
    private ArrayList<SignPoint> datas;
    /**
     * Created lazily on the first REFRESH message and reused after that.
     */
    private PointDBUtils pointdbutil;
    private ImageView common_title_right_add ,  common_title_right_edit;

    /**
     * 初始化
     * start
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_list);
        // Must exist before initData runs, because the request callback clears and refills this
        // list instead of replacing it.
        datas = new ArrayList<SignPoint>();
        initTitle();
        initViews();
        initEvents();
        initData();

    }

    @Override
    protected void initViews() {
        common_title_right_add = (ImageView)findViewById(R.id.common_title_right_add);
        common_title_right_edit = (ImageView)findViewById(R.id.common_title_right_edit);
        lv = (MoMoRefreshListView) this.findViewById(R.id.lv);
        sAdapter = new SignPointListAdapter(this.context);
        lv.setAdapter(sAdapter);
        lv.hideMoreload();
        sAdapter.notifyDataSetChanged();
    }

    public void initEvents() {
        common_title_right_add.setOnClickListener(this);
        common_title_right_edit.setOnClickListener(this);
        // Lets the adapter report taps on a row's delete control back to OnClickCircleDelete with
        // that row's index.
        sAdapter.setOnClickCircleDeleteListener(this);
        lv.setOnItemLongClickListener(this);
        lv.setOnItemClickListener(this);
    }



    @Override
    protected void initData() {
        // Requests the points for the stored company code and uid. The result comes back only
        // through handler messages: REFRESH when there is a list, ERROR with a toast text
        // otherwise.
        AppApplication.dataProvider.getSignPointsList(AppApplication.preferenceProvider.getCompanyCode(),
                AppApplication.preferenceProvider.getUid(),new AjaxCallBack<Object>(){
                    @Override
                    public void onStart() {
                        handler.sendEmptyMessage(Common.SHOWPROGRESS);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
                        Message msg = handler.obtainMessage();
                        try {
                            // The reply is an envelope whose code "000" marks success and whose
                            // data field holds the points as JSON.
                            ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
                            Logger.d("t.toString()",t.toString());
                            if(result != null && result.getCode().equals("000")){
                                Logger.d("result.getData()",result.getData());

                                // The TypeToken keeps the generic element type, so Gson builds
                                // SignPoint objects rather than untyped maps.
                                Type dataType = new TypeToken<List<SignPoint>>() {}.getType();
                                ArrayList<SignPoint> temp = GsonUtil.getGson().fromJson(result.getData(), dataType);
                                if(temp != null){
                                    // Replaces the list rather than appending to it, and only when
                                    // the decoded list is non-null. A null payload or a failed
                                    // request therefore leaves the previously loaded points
                                    // untouched.
                                    if(datas.size()>0){
                                        datas.clear();
                                    }
                                    datas.addAll(temp);
                                    msg.what = Common.REFRESH;
                                    msg.obj = "查询成功";
                                    handler.sendMessage(msg);
                                }else{
                                    msg.what = Common.ERROR;
                                    msg.obj = "没有签到点";
                                    handler.sendMessage(msg);
                                }
                            }else{
                                //查询失败
                                msg.what = Common.ERROR;
                                msg.obj = "查询失败";
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // Any parse problem ends up here, including a null code in the
                            // envelope, which throws on equals, and it is reported with the same
                            // failure toast as a bad code.
                            e.printStackTrace();
                            //查询失败
                            msg.what = Common.ERROR;
                            msg.obj = "查询失败";
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                        // Network failures only log, hide the progress indicator and post the
                        // generic failure toast, so the current list stays as it was.
                        Logger.e(TAG,""+t.toString());
                        handler.sendEmptyMessage(Common.HIDEPROGRESS);
                        Message msg = handler.obtainMessage();
                        msg.what = Common.ERROR;
                        msg.obj = "查询失败";
                        handler.sendMessage(msg);
                    }
                });

    }

    /**
     * 左右事件
     * start
     */
    @Override
    protected void onLeftClick(View v) {
        finish();
    }

    @Override
    protected void onRightClick(View v) {

    }

    /**
     * msg处理
     * start
     */
    @Override
    protected void handleMsg(Message msg) {
        // Dispatches the messages posted by the network callbacks. REFRESH and SUCCESS both
        // rebuild what is shown, while ERROR only shows its text.
        switch (msg.what) {
            case Common.ERROR:
                if(msg.obj!=null){
                    this.showCustomToast(msg.obj.toString());
                }
                break;

            case Common.REFRESH:
                if(datas!=null){
                    if(pointdbutil==null){
                        pointdbutil = new PointDBUtils(context);
                    }
                    // Clears the table before writing so that points removed on the server do not
                    // stay in the local copy. The local copy always mirrors the last successful
                    // fetch.
                    pointdbutil.clearAllPoint();
                    pointdbutil.updatePoint(datas);
                }
                // The adapter gets the same list instance that the click handlers index, so row
                // positions and datas indices stay in step.
                sAdapter.setData(datas);
                sAdapter.notifyDataSetChanged();
                break;

            case Common.SUCCESS:
                // A reply with no description leaves msg.obj null, and then neither the toast nor
                // the reload happens.
                if(msg.obj!=null){
                    this.showCustomToast(msg.obj.toString());
                    initData();
                }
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


    /**
     * 功能方法区
     * start
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_title_right_edit:
                // Toggles the adapter's delete mode. The notify call redraws every row so the
                // delete controls appear or disappear.
                if(sAdapter.isDelete()){
                    sAdapter.setDelete(false);
                }else {
                    sAdapter.setDelete(true);
                }
                sAdapter.notifyDataSetChanged();
                break;
            case R.id.common_title_right_add:
                // No extra is attached here, unlike the edit path, which passes the tapped point
                // as "choicePoint".
                Intent intent = new Intent(this,SetSignPointActivity.class);
                startActivityForResult(intent,179);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding and editing both use request code 179, so a RESULT_OK return from either one
        // refetches the list.
        if(requestCode==179&&resultCode==Activity.RESULT_OK){
            initData();
        }
    }
    @Override
    public void onFirstGetLocationLatLon(BDLocation location) {

    }

    @Override
    public void onGetLocationLatLon(BDLocation location) {

    }

    @Override
    public void onGetLocationAddress(String address) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions are one higher than datas indices. For example, a long press at position
        // 3 reads datas.get(2).
        position = position - 1;
        SignPoint signPoint = datas.get(position);
        if(signPoint != null) {
            // Returning true consumes the long press, so the item click does not also fire for the
            // same gesture.
            deleteSignPointDialog(signPoint);
        }else{
            this.showCustomToast("删除失败");
            return false;
        }
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - 1;
        SignPoint signPoint = datas.get(position);
        // Editing is allowed only when the point carries a non-empty uid equal to the stored user
        // uid; otherwise only the toast is shown.
        if(signPoint!= null && !StringUtil.isNullOrEmpty(signPoint.getUid()) && signPoint.getUid().equals(AppApplication.preferenceProvider.getUid())){
            Intent intent = new Intent(context,SetSignPointActivity.class);
            intent.putExtra("choicePoint",signPoint);
            startActivityForResult(intent,179);
        }else{
            this.showCustomToast("签到点不可编辑");
        }
    }

    @Override
    public void OnClickCircleDelete(View v, final int position) {
        // The adapter passes its own row index here, and this method uses it on datas without any
        // shift.
        SignPoint signPoint = datas.get(position);
        if(signPoint != null) {
            deleteSignPointDialog(signPoint);
        }else{
            this.showCustomToast("删除失败");
        }
    }

    public void deleteSignPointDialog(final SignPoint signPoint){
        // Applies the same creator check as item editing. Points without a uid, or created by
        // another user, only get the refusal toast.
        if(signPoint!=null && !StringUtil.isNullOrEmpty(signPoint.getUid()) &&
                signPoint.getUid().equals(AppApplication.preferenceProvider.getUid())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Translucent_NoTitle);
            builder.setMessage("确认删除签到点吗？");
            builder.setTitle("删除签到点");
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the current user's uid together with the whole point. The
                            // outcome reaches the screen only through handler messages.
                            AppApplication.dataProvider.deleteSignPoint(AppApplication.preferenceProvider.getUid(),
                                    signPoint, new AjaxCallBack<Object>() {
                                        @Override
                                        public void onStart() {
                                            handler.sendEmptyMessage(Common.SHOWPROGRESS);
                                            super.onStart();
                                        }

                                        @Override
                                        public void onSuccess(Object t) {
                                            handler.sendEmptyMessage(Common.HIDEPROGRESS);
                                            try {
                                                ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(),ResultBaseBean.class);
                                                // Only a "000" reply sends SUCCESS, which both toasts
                                                // the description and reloads the list.
                                                if (result != null && result.getCode().equals("000")) {
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = Common.SUCCESS;
                                                    msg.obj = result.getDescription();
                                                    handler.sendMessage(msg);
                                                }
                                            } catch (Exception e) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = Common.ERROR;
                                                msg.obj = "删除签到点失败";
                                                handler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                            handler.sendEmptyMessage(Common.HIDEPROGRESS);
                                            Message msg = handler.obtainMessage();
                                            msg.what = Common.ERROR;
                                            msg.obj = "删除签到点失败";
                                            handler.sendMessage(msg);
                                        }
                                    });
                            // Closes the dialog as soon as the request is issued, without waiting
                            // for the reply; progress and results are shown through the handler.
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else{
            this.showCustomToast("该签到点不是您创建的不能删除～");
        }
    }


}
