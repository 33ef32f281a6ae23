/*
 * Android login screen with two pages in a ViewPager: page 0 sends the typed mobile number to
 * dataProvider.validateUser and, on success, moves on to LoginPwActivity. Page 1 logs in with
 * mobile and password, stores the returned user, company and XMPP details in preferences, and
 * opens InitActivity. Both pages share one avatar view, which refreshIconView updates from
 * whichever mobile field belongs to the current page. initViews must inflate both pages and wire
 * their fields before the adapter is set, then it selects page 1. Each request disables its button
 * and shows progress through handler messages until onSuccess or onFailure restores them.
 */
package com.evberia.app.weibo.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.chatxmpp.db.ImDBHelper;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.CompanyBean;
import com.evberia.app.weibo.bean.ContactBeanLogin;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.ImageDownloader;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.NetworkUtils;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.CircularImageViewX;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginMobileActivity extends MyBaseActivity {
	private final String TAG = "LoginActivity";
	private Context context;

	/**
	 * Single avatar view shared by both pages; refreshIconView switches it between the saved face
	 * image and defaultIcon.
	 */
	private CircularImageViewX iv_icon;
	private ViewPager vp;
	/**
	 * Fields ending in _s belong to page 0 (view_smspw), those ending in _m to page 1
	 * (view_mobilepw).
	 */
	private LinearLayout view_smspw, view_mobilepw, ll_name_s;
	private EditText et_mobile_s, et_mobile_m, et_name_s, et_pw_m;
	private Button btn_post_s, btn_post_m;
	private TextView tv_switch_m, tv_switch_s;
	/**
	 * Decoded once in initViews and recycled in onDestroy.
	 */
	private Bitmap defaultIcon;
	/**
	 * Created lazily by refreshIconView on the first mobile match, then reused.
	 */
	private ImageDownloader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mobile);

		// Must be assigned before initViews, which uses context for LayoutInflater and the
		// listeners.
		context = this;

		initViews();
		initData();
	}

	@Override
	public void initViews() {
		iv_icon = (CircularImageViewX) findViewById(R.id.iv_icon);

		defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_iv_icon_default);

		vp = (ViewPager) findViewById(R.id.vp);
		// Inflated with no parent; the PagerAdapter attaches each page to the pager's container
		// when it is instantiated.
		view_smspw = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.include_login_smsview, null);
		view_mobilepw = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.include_login_pwview, null);
		ll_name_s = (LinearLayout) view_smspw.findViewById(R.id.ll_name);
		et_name_s = (EditText) view_smspw.findViewById(R.id.et_name);
		et_mobile_s = (EditText) view_smspw.findViewById(R.id.et_mobile);
		btn_post_s = (Button) view_smspw.findViewById(R.id.btn_post);
		tv_switch_s = (TextView) view_smspw.findViewById(R.id.tv_switch_pw);
		// Each edit re-checks the icon, including the preference prefill below, which runs before
		// the adapter is set while getCurrentItem is still 0.
		et_mobile_s.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshIconView();
			}
		});
		tv_switch_s.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes the page; the icon is re-evaluated on the next edit of a mobile
				// field.
				vp.setCurrentItem(1);
			}
		});
		btn_post_s.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In debug mode validation and the server call are skipped, LoginPwActivity opens
				// without the mobile extra, and this screen stays open.
				if (Common.debug) {
					setResult(RESULT_OK);
					Intent intent = new Intent(context, LoginPwActivity.class);
					startActivity(intent);
				} else {
					// Checks run in order (empty, format, connectivity), and the first failure
					// shows a toast and stops.
					if (StringUtil.isNullOrEmpty(et_mobile_s.getText().toString())) {
						showCustomToast("请输入您的手机号");
					} else if (!StringUtil.isMobile(et_mobile_s.getText().toString())) {
						showCustomToast("请输入正确的手机号");
					} else if (!NetworkUtils.checkConnection(context)) {
						showCustomToast("请检查网络连接");
					} else {
						// Sends the mobile, the platform "android", the device ID, the version
						// code as a string and true.
						AppApplication.dataProvider.validateUser(et_mobile_s.getText().toString(), "android", AppApplication.getDeviceID(context),
								AppApplication.mVersionCode + "", true, new AjaxCallBack<Object>() {
									@Override
									public void onStart() {
										// Disabling the button blocks repeat submissions; both
										// onSuccess and onFailure re-enable it.
										btn_post_s.setClickable(false);
										handler.sendEmptyMessage(Common.SHOWPROGRESS);
										super.onStart();
									}

									@Override
									public void onSuccess(Object t) {
										handler.sendEmptyMessage(Common.HIDEPROGRESS);
										btn_post_s.setClickable(true);
										Logger.i(TAG, t.toString());
										ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
										// A null result means the response could not be parsed;
										// only code "000" counts as success, and other codes show
										// the server's description.
										if (result == null) {
											showCustomToast("数据格式异常code-data-desc");
										} else if (!result.getCode().equals("000")) {
											showCustomToast(result.getDescription());
										} else {
											showCustomToast(result.getDescription());
											// The mobile is passed on as the "mobile" extra, and
											// finish removes this screen so Back does not return
											// to it.
											Intent intent = new Intent(context, LoginPwActivity.class);
											intent.putExtra("mobile", et_mobile_s.getText().toString());
											startActivity(intent);
											finish();
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										handler.sendEmptyMessage(Common.HIDEPROGRESS);
										btn_post_s.setClickable(true);
										super.onFailure(t, errorNo, strMsg);
										Logger.e(TAG, strMsg + "");
									}
								});
					}
				}
			}
		});

		et_mobile_m = (EditText) view_mobilepw.findViewById(R.id.et_mobile);
		et_mobile_m.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshIconView();
			}
		});
		et_pw_m = (EditText) view_mobilepw.findViewById(R.id.et_pw);
		btn_post_m = (Button) view_mobilepw.findViewById(R.id.btn_post);
		tv_switch_m = (TextView) view_mobilepw.findViewById(R.id.tv_switch_sms);
		tv_switch_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
			}
		});
		btn_post_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In debug mode the password button does nothing.
				if (Common.debug) {

				} else {
					// Unlike page 0, connectivity is checked before the field contents.
					if (!NetworkUtils.checkConnection(context)) {
						showCustomToast("请检查网络连接");
					} else if (StringUtil.isNullOrEmpty(et_mobile_m.getText().toString())) {
						showCustomToast("请输入您的手机号");
					} else if (!StringUtil.isMobile(et_mobile_m.getText().toString())) {
						showCustomToast("请输入正确的手机号");
					} else if (StringUtil.isNullOrEmpty(et_pw_m.getText().toString())) {
						showCustomToast("请输入密码");
					} else {
						AppApplication.dataProvider.loginpw(et_mobile_m.getText().toString(), et_pw_m.getText().toString(), new AjaxCallBack<Object>() {
							@Override
							public void onStart() {
								btn_post_m.setClickable(false);
								handler.sendEmptyMessage(Common.SHOWPROGRESS);
								super.onStart();
							}

							@Override
							public void onSuccess(Object t) {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								btn_post_m.setClickable(true);
								ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);
								if (result == null) {
									showCustomToast("数据格式异常code-data-desc");
								} else if (!result.getCode().equals("000")) {
									showCustomToast(result.getDescription());
									Logger.i(TAG, "3333");
								} else {
									Logger.i(TAG, "4444");
									// Status and mobile are saved before the data is parsed, so
									// they persist even if the user or company parsing below
									// fails.
									AppApplication.preferenceProvider.setStatus(true);
									AppApplication.preferenceProvider.setMobile(et_mobile_m.getText().toString());
									// The data payload is read as a map with the optional keys
									// "user", "company" and "channelId".
									HashMap<String, Object> maptemp = (HashMap<String, Object>) GsonUtil.getMap(result.getData());
									if (maptemp != null) {
										if (maptemp.get("user") != null) {
											// The user value is serialized back to JSON and parsed
											// again to turn the generic map entry into a
											// ContactBeanLogin.
											ContactBeanLogin bean = (ContactBeanLogin) GsonUtil.getObject(GsonUtil.getJson(maptemp.get("user")), ContactBeanLogin.class);
											if (bean != null) {
												AppApplication.preferenceProvider.setUserInfo(bean);
												// Chat credentials are copied from the user bean
												// into the IM preferences.
												AppApplication.im_preferenceProvider.setXmppAccount(bean.getXmppUserName());
												AppApplication.im_preferenceProvider.setXmppPassword(bean.getXmppPassword());
												AppApplication.im_preferenceProvider.setXmppname(bean.getUsername());
												// Opens the IM database only if the shared helper
												// has no open database yet.
												if (ImDBHelper.getInstance(getApplicationContext()).getSQLiteDatabase() == null) {
													ImDBHelper.getInstance(getApplicationContext()).open();
												}
												// Company info is parsed only when the user bean
												// parsed; a malformed company shows a toast but the
												// login still continues.
												if (maptemp != null) {
													if (maptemp.get("company") != null) {
														CompanyBean companybean = (CompanyBean) GsonUtil.getObject(GsonUtil.getJson(maptemp.get("company")), CompanyBean.class);
														if (companybean != null) {
															AppApplication.preferenceProvider.setCompanyInfo(companybean);
														} else {
															showCustomToast("公司信息格式不对");
														}
													}
												}
												if (maptemp != null) {
													if (maptemp.get("channelId") != null) {
														// The request sends the user and channel IDs already
														// held in preferences, and its result is only
														// logged.
														HashMap<String, Object> map = (HashMap<String, Object>) GsonUtil.getMap(GsonUtil.getJson(maptemp.get("channelId")));
														AppApplication.dataProvider.saveUseridChannelid(AppApplication.preferenceProvider.getBDUserId(), AppApplication.preferenceProvider.getChannelId(),
																new AjaxCallBack<Object>() {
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
									// Reached on any "000" response, whether or not the user and
									// company data parsed; FLAG_ACTIVITY_CLEAR_TOP clears
									// activities above an existing InitActivity.
									Intent intent = new Intent(context, InitActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								handler.sendEmptyMessage(Common.HIDEPROGRESS);
								btn_post_m.setClickable(true);
								super.onFailure(t, errorNo, strMsg);
								Logger.e(TAG, strMsg + "");
							}
						});
					}
				}
			}
		});

		// The name row appears and both mobile fields are prefilled only when a username is
		// stored; the cursor is moved to the end of each prefilled number.
		if (StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getUsername())) {
			ll_name_s.setVisibility(View.GONE);
		} else {
			ll_name_s.setVisibility(View.VISIBLE);
			et_name_s.setText(AppApplication.preferenceProvider.getUsername());
			et_mobile_s.setText(AppApplication.preferenceProvider.getMobile());
			et_mobile_s.setSelection(et_mobile_s.getText().length());
			et_mobile_m.setText(AppApplication.preferenceProvider.getMobile());
			et_mobile_m.setSelection(et_mobile_m.getText().length());
		}

		// Two fixed pages: position 0 is the SMS view and any other position is the password view.
		// Each page view is its own key object, so isViewFromObject compares identity.
		vp.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(position == 0 ? view_smspw : view_mobilepw, 0);
				return position == 0 ? view_smspw : view_mobilepw;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		// The screen opens on the password page.
		vp.setCurrentItem(1);

		refreshIconView();

	}

	/**
	 * Shows the stored face image only when the current page's mobile field is non-empty and
	 * equals the stored mobile. For example, if both are 13800000000, the image at
	 * getFACE_IMG_URL(companyCode) + iconImage is downloaded into iv_icon; otherwise defaultIcon
	 * is shown. On page 0 the name field is also filled or cleared to match.
	 */
	public void refreshIconView() {
		if (vp.getCurrentItem() == 0) {
			if (!StringUtil.isNullOrEmpty(et_mobile_s.getText().toString())
					&& !StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getMobile())
					&& et_mobile_s.getText().toString().equals(AppApplication.preferenceProvider.getMobile())) {
				if (loader == null) {
					loader = new ImageDownloader(context);
				}
				loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + AppApplication.preferenceProvider.getIconImage(), iv_icon,
						ImageDownloader.DefaultImageType.FACEICON);
				et_name_s.setText(AppApplication.preferenceProvider.getUsername());
			} else {
				iv_icon.setImageBitmap(defaultIcon);
				et_name_s.setText("");
			}
		} else {
			if (!StringUtil.isNullOrEmpty(et_mobile_m.getText().toString())
					&& !StringUtil.isNullOrEmpty(AppApplication.preferenceProvider.getMobile())
					&& et_mobile_m.getText().toString().equals(AppApplication.preferenceProvider.getMobile())) {
				if (loader == null) {
					loader = new ImageDownloader(context);
				}
				loader.download(Common.getFACE_IMG_URL(AppApplication.preferenceProvider.getCompanyCode()) + AppApplication.preferenceProvider.getIconImage(), iv_icon,
						ImageDownloader.DefaultImageType.FACEICON);
			} else {
				iv_icon.setImageBitmap(defaultIcon);
			}
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * The title bar's left button closes the screen.
	 */
	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
	}

	@Override
	protected void handleMsg(Message msg) {
		// No message codes are handled here.
		switch (msg.what) {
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
	protected void onDestroy() {
		// Recycles the shared default bitmap and drops the reference before the base teardown.
		if (defaultIcon != null) {
			defaultIcon.recycle();
			defaultIcon = null;
		}
		super.onDestroy();
	}
}
