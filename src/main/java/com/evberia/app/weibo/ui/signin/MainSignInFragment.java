/*
 * Drives the sign-in tab: while the fragment is resumed, the location client reports a fix every
 * few seconds. Each fix is stored and matched against the locally stored sign-in points, and the
 * tab shows the closest one and its distance. signIn builds a record from the latest fix and that
 * point and sends it, and handleMsg shows the outcome as a toast. lastLocation, nearestPoint and
 * nearestDistance are the state shared between the location callback and signIn.
 */
package com.evberia.app.weibo.ui.signin;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.MyBaseFragment;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.db.PointDBUtils;
import com.evberia.app.weibo.provider.ResultCallBack;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 签到标签页: 按当前定位找最近的签到点, 签到时记下签到点和距离; 标题栏进入签到点列表和我的签到记录
 */
public class MainSignInFragment extends MyBaseFragment implements View.OnClickListener, BDLocationListener {
	private View rootView;
	private TextView tv_point;
	private LocationClient mLocClient;
	private BDLocation lastLocation;
	/**
	 * Null until a fix has been matched against at least one stored point; nearestDistance means
	 * something only while this is set.
	 */
	private SignPoint nearestPoint;
	private float nearestDistance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tab_signin, container, false);
		tv_point = (TextView) rootView.findViewById(R.id.tv_point);
		((TextView) rootView.findViewById(R.id.tv_signin)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.common_title_right_point)).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.common_title_right_search)).setOnClickListener(this);

		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, with GPS on, addresses included and bd09ll coordinates.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Started on every resume and stopped on every pause, so fixes arrive only while the tab
		// is in the foreground.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	@Override
	public void onPause() {
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		lastLocation = location;
		findNearestPoint();
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * 在本地保存的签到点里找离当前定位最近的一个
	 */
	public void findNearestPoint() {
		// Reset first, so the first point examined always becomes the candidate and an empty or
		// null list leaves no point.
		nearestPoint = null;
		PointDBUtils pointDBUtils = new PointDBUtils(getActivity());
		ArrayList<SignPoint> points = pointDBUtils.getAllPoints();
		if (points != null) {
			// distanceBetween writes the distance in metres into results[0]; one array is reused
			// for every point.
			float[] results = new float[1];
			for (SignPoint point : points) {
				Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
						Double.parseDouble(point.getLatitude()), Double.parseDouble(point.getLongitude()), results);
				// Strictly smaller, so on a tie the earlier point in the list is kept.
				if (nearestPoint == null || results[0] < nearestDistance) {
					nearestPoint = point;
					nearestDistance = results[0];
				}
			}
		}
		if (nearestPoint == null) {
			tv_point.setText("没有签到点");
		} else {
			// Over 1000 m the distance is shown in kilometres with two decimals, otherwise in
			// whole metres: 1534.7 gives 1.53km and 850.6 gives 850m.
			tv_point.setText("最近的签到点：" + nearestPoint.getPointName() + "  距离"
					+ (nearestDistance > 1000 ? String.format("%.2f", nearestDistance / 1000) + "km" : (int) nearestDistance + "m"));
		}
	}

	public void signIn() {
		// Needs both a fix and a matched point; if either is missing a toast is shown and nothing
		// is sent.
		if (lastLocation == null) {
			showCustomToast("正在定位，请稍候");
			return;
		}
		if (nearestPoint == null) {
			showCustomToast("没有签到点");
			return;
		}
		SignHistoryNew history = new SignHistoryNew();
		history.setUserUid(AppApplication.preferenceProvider.getUid());
		history.setUserName(AppApplication.preferenceProvider.getUsername());
		history.setSignTime(DateUtil.getFormatTimeStringForFriendManager(new Date()));
		history.setLatitude(String.valueOf(lastLocation.getLatitude()));
		history.setLongitude(String.valueOf(lastLocation.getLongitude()));
		history.setSignAddress(lastLocation.getAddrStr());
		history.setPointName(nearestPoint.getPointName());
		// Stored as whole metres, truncated, so 850.6 becomes "850".
		history.setDistance(String.valueOf((int) nearestDistance));
		AppApplication.dataProvider.saveSignHistoryNew(history, new ResultCallBack(handler, "签到成功", "签到失败") {
			@Override
			public void onStart() {
				super.onStart();
				handler.sendEmptyMessage(Common.SHOWPROGRESS);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_signin:
			signIn();
			break;
		case R.id.common_title_right_point:
			startActivity(new Intent(getActivity(), SignPointListActivity.class));
			break;
		case R.id.common_title_right_search:
			startActivity(new Intent(getActivity(), SignInHistoryActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Both the success and the failure toast take their text from msg.obj.
		switch (msg.what) {
		case Common.ERROR:
		case Common.SUCCESS:
			showCustomToast(msg.obj.toString());
			break;
		default:
			break;
		}
	}

}
