/*
 * Lets a user change their password: onCreate binds the old, new and confirm fields, and clickPost
 * checks them and sends the stored mobile number with the old and new passwords through the app's
 * data provider. The request callbacks never touch the screen directly; they post SHOWPROGRESS,
 * HIDEPROGRESS, SUCCESS or ERROR messages to the base class handler, and handleMsg turns ERROR and
 * SUCCESS into a toast. SUCCESS ends the screen with RESULT_OK, while the left title button ends
 * it with RESULT_CANCELED. When Common.debug is set, clickPost skips checks and the request and
 * returns RESULT_OK at once.
 */
package com.evberia.app.weibo.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.StringUtil;

import net.tsz.afinal.http.AjaxCallBack;

public class ChangePWActivity extends MyBaseActivity {

    private Context context;
    private final String TAG = "ChangePWActivity";
    
    private EditText et_newpw;
    private EditText et_newpw2;
    private EditText et_oldpw;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_changepw);
	context = this;
	initTitle();
	
	// clickPost reads these three fields, so they must be bound here after setContentView before
	// any click can reach it.
	et_oldpw=(EditText)findViewById(R.id.et_oldpw);
	et_newpw=(EditText)findViewById(R.id.et_newpw);
	et_newpw2=(EditText)findViewById(R.id.et_newpw2);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void registObserver() {

    }

    @Override
    protected void unRegistObserver() {

    }

    @Override
    protected void onRightClick(View v) {
  	
    }

    @Override
    protected void onLeftClick(View v) {
	// Cancelled result lets the caller tell a back-out apart from a changed password.
	this.setResult(RESULT_CANCELED);
	this.finish();
    }
    
    @Override
    protected void handleMsg(Message msg) {
	// ERROR shows msg.obj as text; string concatenation turns a null obj into "null" rather than
	// throwing.
	switch (msg.what) {
	case Common.ERROR:// 失败
	    showCustomToast(msg.obj+"");
	    break;
	case Common.SUCCESS:// 成功
	    showCustomToast("修改密码成功");
	    this.setResult(RESULT_OK);
	    this.finish();
	    break;
	default:
	    break;
	}
    }

    /**
     * Checks run in a fixed order (new, confirm, old, then equality), and the first one that fails
     * shows its toast and returns before any request. For example, new "a1", confirm "a2" and old
     * filled in passes the three empty checks and stops at the mismatch toast.
     */
    public void clickPost(final View view){
	
	if(Common.debug){
		this.setResult(RESULT_OK);
		this.finish();
	}else{
		
		if (StringUtil.isNullOrEmpty(et_newpw.getText().toString())) {
		    showCustomToast("请输入新密码");
		    return;
		}
		if (StringUtil.isNullOrEmpty(et_newpw2.getText().toString())) {
		    showCustomToast("请输入新的确认密码");
		    return;
		}
		if (StringUtil.isNullOrEmpty(et_oldpw.getText().toString())) {
		    showCustomToast("请输入现在的密码");
		    return;
		}
		
		if (!et_newpw.getText().toString().equals(et_newpw2.getText().toString())) {
		    showCustomToast("新密码不一致");
		    return;
		}
		
		// The account is named by the mobile number kept in preferences, not by anything typed on
		// this screen.
		AppApplication.dataProvider.changePw(AppApplication.preferenceProvider.getMobile(),
			et_oldpw.getText().toString(), et_newpw.getText().toString(),
			new AjaxCallBack<Object>() {

			    @Override
			    public void onStart() {
				// onSuccess and onFailure both send HIDEPROGRESS and re-enable the view, so every SHOWPROGRESS
				// is paired. The disabled view blocks a second submit while a request is running.
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
				view.setClickable(false);
			    }


			    @Override
			    public void onSuccess(Object t) {
				view.setClickable(true);
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				try {
				    Log.v(TAG, "--------------------------");
				    Log.v(TAG, t.toString());
				    ResultBaseBean rb = (ResultBaseBean) GsonUtil.getObject(
					    t.toString(), ResultBaseBean.class);
				    // Only code "000" counts as success. A null parse result, any other code or a
				    // parsing exception all end in ERROR, with a fallback text when no
				    // description is given.
				    if (rb != null && "000".equals(rb.getCode())) {// 如果请求成功
					handler.sendEmptyMessage(Common.SUCCESS);
				    } else {
					if (rb != null) {
					    Message msg = new Message();
					    msg.what = Common.ERROR;
					    msg.obj = StringUtil.isNullOrEmpty(rb.getDescription()) ? "修改失败"
						    : rb.getDescription();
					    handler.sendMessage(msg);
					} else {
					    Message msg = new Message();
					    msg.what = Common.ERROR;
					    msg.obj = "修改失败";
					    handler.sendMessage(msg);
					}
				    }
				} catch (Exception e) {
				    e.printStackTrace();
				    Message msg = new Message();
				    msg.what = Common.ERROR;
				    msg.obj = "修改失败";
				    handler.sendMessage(msg);
				}
			    }

			    @Override
			    public void onFailure(Throwable t, int errorNo, String strMsg) {
				view.setClickable(true);
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				Message msg = new Message();
				msg.what = Common.ERROR;
				msg.obj = strMsg;
				handler.sendMessage(msg);
			    }

			});	
	}
    }
}
