/*
 * Completes an SMS-password login for the phone number handed over in the intent. clickPost checks
 * connectivity and a non-empty password, then calls dataProvider.loginsms. Its callbacks show and
 * hide progress through handler messages and lock the post button while the request runs. A "000"
 * reply is saved into preferenceProvider and im_preferenceProvider (login status, mobile, user and
 * XMPP account, company). The IM database is then opened, channel ids are registered, and the
 * activity hands over to InitActivity and finishes.
 */
package com.evberia.app.weibo.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dordatix.chatxmpp.db.ImDBHelper;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.CompanyBean;
import com.evberia.app.weibo.bean.ContactBeanLogin;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.NetworkUtils;
import com.evberia.app.weibo.util.StringUtil;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginPwActivity extends MyBaseActivity {
	private final String TAG = "LoginPwActivity";
	private ImageView iv_icon;
	private EditText et_pw;
	private Button btn_post;
	private Context context;
	/**
	 * Phone number received under the "mobile" extra in onCreate; it is sent with the password and
	 * stored in preferences once the login is accepted.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_pw);
		context = this;
		mobile = getIntent().getStringExtra("mobile");
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		et_pw = (EditText) findViewById(R.id.et_pw);
		btn_post = (Button) findViewById(R.id.btn_post);
	}

	@Override
	protected void initData() {
	}

	public void clickPost(View view) {
		// When Common.debug is set, the click returns at once and no request is made.
		if (Common.debug) {
			return;
		}
		if (!NetworkUtils.checkConnection(context)) {
			showCustomToast("请检查网络连接");
			return;
		}
		if (StringUtil.isNullOrEmpty(et_pw.getText().toString())) {
			showCustomToast("请输入短信密码");
			return;
		}
		AppApplication.dataProvider.loginsms(mobile, et_pw.getText().toString(), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				btn_post.setClickable(false);
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				btn_post.setClickable(true);
				// A body that does not parse into ResultBaseBean yields null and ends with a
				// data-format toast, leaving the screen open.
				ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
				if (result == null) {
					showCustomToast("数据格式异常code-data-desc");
					return;
				}
				// Any code other than "000" counts as a refused login and shows the server's
				// description.
				if (!result.getCode().equals("000")) {
					Logger.i(TAG, "1111");
					showCustomToast(result.getDescription());
					return;
				}
				Logger.i(TAG, "2222");
				// From here on the login counts as accepted: status and mobile are saved before
				// the optional user, company and channel parts of data are parsed.
				AppApplication.preferenceProvider.setStatus(true);
				AppApplication.preferenceProvider.setMobile(mobile);
				HashMap<String, Object> maptemp = (HashMap<String, Object>) GsonUtil.getMap(result
						.getData());
				if (maptemp != null) {
					if (maptemp.get("user") != null) {
						ContactBeanLogin bean = (ContactBeanLogin) GsonUtil.getObject(
								GsonUtil.getJson(maptemp.get("user")), ContactBeanLogin.class);
						if (bean != null) {
							AppApplication.preferenceProvider.setUserInfo(bean);
							AppApplication.im_preferenceProvider.setXmppAccount(bean.getXmppUserName());
							AppApplication.im_preferenceProvider.setXmppPassword(bean.getXmppPassword());
							AppApplication.im_preferenceProvider.setXmppname(bean.getUsername());
							AppApplication.im_preferenceProvider
									.setGroupChatUrl(Common.URL_SENDGROUP);
							// The IM database is opened only when getSQLiteDatabase returns null,
							// so a repeated login does not open it a second time.
							if (ImDBHelper.getInstance(LoginPwActivity.this.getApplicationContext())
									.getSQLiteDatabase() == null) {
								ImDBHelper.getInstance(LoginPwActivity.this.getApplicationContext()).open();
							}

							// Company info and channel registration sit inside the parsed-user
							// branch, so both are skipped when the user entry is missing or fails
							// to parse.
							if (maptemp != null) {
								if (maptemp.get("company") != null) {
									CompanyBean companybean = (CompanyBean) GsonUtil.getObject(
											GsonUtil.getJson(maptemp.get("company")), CompanyBean.class);
									if (companybean != null) {
										AppApplication.preferenceProvider.setCompanyInfo(companybean);
										AppApplication.im_preferenceProvider.setCompanyCode(companybean.getZzid());
									} else {
										showCustomToast("公司信息格式不对");
									}
								}
							}

							if (maptemp != null) {
								if (maptemp.get("channelId") != null) {
									HashMap<String, Object> map = (HashMap<String, Object>) GsonUtil.getMap(GsonUtil
											.getJson(maptemp.get("channelId")));
									// The ids sent are the ones already held in preferences; the
									// reply is only logged and does not affect navigation.
									AppApplication.dataProvider.saveUseridChannelid(
											AppApplication.preferenceProvider.getBDUserId(),
											AppApplication.preferenceProvider.getChannelId(), new AjaxCallBack<Object>() {
												@Override
												public void onSuccess(Object t) {
													Logger.v(TAG, "onSuccess=" + t.toString());
												}

												@Override
												public void onFailure(Throwable t, int errorNo, String strMsg) {
													Logger.e(TAG, "onFailure=" + strMsg);
												}
											});
								}
							}
						} else {
							showCustomToast("个人信息格式不对");
						}
					}
				}
				// Reached for every "000" response, even when data is absent or has no user entry,
				// so such a login still moves on to InitActivity.
				Intent intent = new Intent(context, InitActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LoginPwActivity.this.startActivity(intent);
				LoginPwActivity.this.finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(Common.HIDEPROGRESS);
				btn_post.setClickable(true);
				super.onFailure(t, errorNo, strMsg);
				Logger.e(TAG, "" + strMsg);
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
		// On Common.SUCCESS the screen reports success, returns RESULT_OK to its caller and
		// closes; other messages are ignored.
		switch (msg.what) {
			case Common.SUCCESS:
				showCustomToast("登陆成功");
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

}
