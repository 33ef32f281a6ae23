/*
 * Lets the user create or edit a sign-in point, which is a name plus a location, and sends it to
 * the server. The location comes either from the live location fix or from a picker screen. When
 * the launching intent carries a "choicePoint" extra, the screen runs in edit mode and prefills
 * its fields; otherwise it builds a new point. Location callbacks keep defaultPoint and the
 * current-location label up to date, and the click handlers copy a location into choicePoint. The
 * right title button validates the input and submits it, and network callbacks report through
 * handler messages, so handleMsg closes the screen with RESULT_OK only after a success.
 */
package com.evberia.app.weibo.ui.signin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.BasicLocationActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 添加修改签到点
 */
public class SetSignPointActivity extends BasicLocationActivity implements View.OnClickListener,
        BasicLocationActivity.OnLocationResultListener {

    private static final String TAG = "SetSignPointActivity";

    private RelativeLayout rl_biaoqian_setpoint;

    private TextView common_title_middle;

    private TextView tv_fromloc_setpoint;

    private TextView current_loc_setpoint;

    private TextView use_current_loc_signin;

    private EditText pointlist_name;

    /**
     * Request code for the location picker; onActivityResult acts only on results that carry this
     * code together with RESULT_OK.
     */
    private final int REQUEST_CODE = 777;

    /**
     * Holds the most recent location fix from the location callbacks. It is only a source of
     * coordinates and address for choicePoint and is never submitted itself.
     */
    private SignPoint defaultPoint;

    /**
     * This is the object that gets submitted. In edit mode it arrives through the intent; in add
     * mode it stays null until a location is chosen, either with the current-location button or
     * with the picker result.
     */
    private SignPoint choicePoint;// 从修改进入的签到点bean

    /**
     * Set once in initViews when an existing point was passed in, and it decides between update
     * and save in onRightClick.
     */
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_set_point);
        defaultPoint = new SignPoint();
        // Must run before initViews, which reads choicePoint to decide edit mode and prefill the
        // name, address and title.
        choicePoint = (SignPoint) this.getIntent().getSerializableExtra("choicePoint");
        initViews();
        initTitle();
        initEvents();
    }

    @Override
    protected void initViews() {
        rl_biaoqian_setpoint = (RelativeLayout) this.findViewById(R.id.rl_biaoqian_setpoint);
        current_loc_setpoint = (TextView) this.findViewById(R.id.current_loc_setpoint);
        tv_fromloc_setpoint = (TextView) this.findViewById(R.id.tv_fromloc_setpoint);
        use_current_loc_signin = (TextView) this.findViewById(R.id.use_current_loc_signin);
        pointlist_name = (EditText) this.findViewById(R.id.pointlist_name);
        common_title_middle = (TextView) this.findViewById(R.id.common_title_middle);
        if (choicePoint != null) {
            isUpdate = true;
            pointlist_name.setText(choicePoint.getPointName());
            tv_fromloc_setpoint.setText(choicePoint.getAddressName());
            common_title_middle.setText("编辑签到点");
        }
    }

    public void initEvents() {
        // Registers this activity for the base class's location callbacks, so that defaultPoint
        // and the current-location label get filled.
        setOnLocationResultListener(this);
        rl_biaoqian_setpoint.setOnClickListener(this);
        use_current_loc_signin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onLeftClick(View v) {
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        // The checks read the values shown in the views, not choicePoint, so a name typed after
        // choosing a location is the one that is validated and saved.
        String pointlistname_input = pointlist_name.getText().toString();
        String pointaddr_input = tv_fromloc_setpoint.getText().toString();

        if (StringUtil.isNullOrEmpty(pointlistname_input)) {
            this.showCustomToast("请选择位置信息");
            return;
        } else if (StringUtil.isNullOrEmpty(pointaddr_input)) {
            this.showCustomToast("请选择位置信息");
            return;
        } else if (pointaddr_input.equals("设置位置")) {
            this.showCustomToast("请选择位置信息");
            return;
        }
        // Both branches stamp the company code, user id and current date onto choicePoint before
        // sending. The update branch keeps the existing id, while the add branch builds a new one.
        if (isUpdate) {
            // 更新
            choicePoint.setPointName(pointlist_name.getText().toString());
            choicePoint.setComanyUid(AppApplication.preferenceProvider.getCompanyCode());
            choicePoint.setUid(AppApplication.preferenceProvider.getUid());
            choicePoint.setCreatime(DateUtil.getCurrentDateString());
            Logger.d(TAG, choicePoint.getId() + "," + choicePoint.getPointName() + "," + choicePoint.getAddressName()
                          + "," + choicePoint.getComanyUid() + "," + choicePoint.getUid() + ","
                          + choicePoint.getCreatime());
            updateSignPoint();
        } else {
            // The new id joins the company code, the literal "_point_" and DateUtil's formatted
            // current date, so a company code C1 gives an id that starts with C1_point_.
            choicePoint.setId(AppApplication.preferenceProvider.getCompanyCode() + "_point_"
                              + DateUtil.getdateToString(new Date()));
            Logger.v(TAG, AppApplication.preferenceProvider.getCompanyCode() + "_point_"
                          + DateUtil.getdateToString(new Date()));
            choicePoint.setPointName(pointlistname_input);
            choicePoint.setComanyUid(AppApplication.preferenceProvider.getCompanyCode());
            choicePoint.setUid(AppApplication.preferenceProvider.getUid());
            choicePoint.setCreatime(DateUtil.getCurrentDateString());
            Logger.d(TAG, choicePoint.getId() + "," + choicePoint.getPointName() + "," + choicePoint.getAddressName()
                          + "," + choicePoint.getComanyUid() + "," + choicePoint.getUid() + ","
                          + choicePoint.getCreatime());
            saveSignPoint();
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        // Only SUCCESS returns RESULT_OK and closes the screen. ERROR just shows the toast, so the
        // user can edit and retry. Other codes, such as SHOWPROGRESS and HIDEPROGRESS sent around requests,
        // fall to default here.
        switch (msg.what) {
        case Common.ERROR:
            showCustomToast(msg.obj.toString());
            break;
        case Common.SUCCESS:
            showCustomToast(msg.obj.toString());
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
        case R.id.rl_biaoqian_setpoint:
            Intent intent = new Intent(SetSignPointActivity.this, GetChoiceLocActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
            break;
        case R.id.use_current_loc_signin:
            // Strips the "当前位置：" prefix that the location callbacks put on the label, so only the
            // address text is shown and stored.
            tv_fromloc_setpoint.setText(current_loc_setpoint.getText().toString().replace("当前位置：", ""));

            // Edit mode keeps the existing object and its id and overwrites only the coordinates
            // and address. Add mode creates the point here, so that onRightClick has an object to
            // fill in.
            if (choicePoint != null) {
                choicePoint.setLatitude(defaultPoint.getLatitude());
                choicePoint.setLongitude(defaultPoint.getLongitude());
                choicePoint.setAddressName(current_loc_setpoint.getText().toString().replace("当前位置：", ""));
            } else {
                choicePoint = new SignPoint();
                choicePoint.setLatitude(defaultPoint.getLatitude());
                choicePoint.setLongitude(defaultPoint.getLongitude());
                choicePoint.setAddressName(current_loc_setpoint.getText().toString().replace("当前位置：", ""));
            }

            break;
        default:
            break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as the picker being closed without a choice, leaves
        // choicePoint and the label unchanged.
        if (resultCode == RESULT_OK) {// RESULT_OK = -1
            switch (requestCode) {
            case REQUEST_CODE:
                // This replaces the object wholesale; only the id of the point being edited is kept.
                String id = choicePoint == null ? null : choicePoint.getId();
                choicePoint = (SignPoint) data.getSerializableExtra("signPoint");

                // If the result carries no point, nothing is shown and choicePoint stays null.
                if (choicePoint != null) {
                    choicePoint.setId(id);
                    showCustomToast("经度：" + choicePoint.getLongitude() + ", 纬度:" + choicePoint.getLatitude()
                                    + ", 地址:" + choicePoint.getAddressName());
                    String address = choicePoint.getAddressName();
                    // Long addresses are shortened for display only. A 20-character address shows
                    // its first 11 characters plus "...", 14 characters in all, while choicePoint
                    // keeps the full text.
                    if (address != null && address.length() > 15) {
                        address = address.substring(0, 11) + "...";
                    }
                    tv_fromloc_setpoint.setTextSize(18);
                    tv_fromloc_setpoint.setText(address);
                }

                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onFirstGetLocationLatLon(BDLocation location) {
        Logger.d("CBB", location.getAddrStr());
        // Latitude and longitude are stored as strings converted from the fix's double values.
        defaultPoint.setLatitude(String.valueOf(location.getLatitude()));
        defaultPoint.setLongitude(String.valueOf(location.getLongitude()));
        defaultPoint.setAddressName(location.getAddrStr());
        // The prefix added here is the one the current-location click handler strips off again.
        current_loc_setpoint.setText("当前位置：" + location.getAddrStr());

    }

    @Override
    public void onGetLocationAddress(String address) {
    }

    @Override
    public void onGetLocationLatLon(BDLocation location) {
        defaultPoint.setLatitude(String.valueOf(location.getLatitude()));
        defaultPoint.setLongitude(String.valueOf(location.getLongitude()));
        defaultPoint.setAddressName(location.getAddrStr());
        current_loc_setpoint.setText("当前位置：" + location.getAddrStr());
    }

    /**
     * 更新签到点
     */
    public void updateSignPoint() {
        // Records an analytics event before the request; both the update path and the save path
        // use the same event name.
        MobclickAgent.onEvent(context, "setSignPoint");
        AppApplication.dataProvider.updateSignPoint(choicePoint, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // SHOWPROGRESS is sent before the request and HIDEPROGRESS when any response or failure
                // arrives.
                handler.sendEmptyMessage(Common.SHOWPROGRESS);
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    handler.sendEmptyMessage(Common.HIDEPROGRESS);
                    // Only a parsed result whose code equals "000" counts as success. A null
                    // result, any other code, or an exception while parsing or comparing all post
                    // the same ERROR text.
                    ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
                    if (result != null && result.getCode().equals("000")) {

                        Message msg = handler.obtainMessage();
                        msg.what = Common.SUCCESS;
                        msg.obj = "更新成功";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = Common.ERROR;
                        msg.obj = "更新失败";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = Common.ERROR;
                    msg.obj = "更新失败";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Progress is hidden before the error is posted, so the spinner closes on a
                // network failure as well.
                handler.sendEmptyMessage(Common.HIDEPROGRESS);
                Message msg = handler.obtainMessage();
                msg.what = Common.ERROR;
                msg.obj = "更新失败";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 添加签到点
     */
    public void saveSignPoint() {
        MobclickAgent.onEvent(context, "setSignPoint");
        // Follows the same flow as updateSignPoint but calls the save endpoint, posts the
        // add-specific texts and also logs the raw response.
        AppApplication.dataProvider.saveSignPoint(choicePoint, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                handler.sendEmptyMessage(Common.SHOWPROGRESS);
            }

            @Override
            public void onSuccess(Object t) {
                try {
                    handler.sendEmptyMessage(Common.HIDEPROGRESS);
                    Logger.i(TAG, t.toString());
                    ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
                    if (result != null && result.getCode().equals("000")) {
                        Message msg = handler.obtainMessage();
                        msg.what = Common.SUCCESS;
                        msg.obj = "添加成功";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = Common.ERROR;
                        msg.obj = "添加失败";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = Common.ERROR;
                    msg.obj = "添加失败";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                handler.sendEmptyMessage(Common.HIDEPROGRESS);
                Message msg = handler.obtainMessage();
                msg.what = Common.ERROR;
                msg.obj = "添加失败";
                handler.sendMessage(msg);
            }
        });
    }
}
