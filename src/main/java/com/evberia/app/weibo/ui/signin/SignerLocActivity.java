/*
 * Shows where one sign-in record took place on a Baidu map. onCreate reads the SignHistoryNew from
 * the "signHistory" intent extra and looks up the signer's contact entry. initData then builds an
 * info-window view holding the name, remark and time, and places a marker at the record's
 * coordinates. Each location callback re-centres the map on that point and shows the info window
 * over it. onDestroy releases the contact database helper and the map view.
 */
package com.evberia.app.weibo.ui.signin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.evberia.app.weibo.BasicLocationActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.SignHistoryNew;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.StringUtil;
import com.evberia.app.weibo.view.CircularImageViewX;

public class SignerLocActivity extends BasicLocationActivity implements BasicLocationActivity.OnLocationResultListener {
	private SignHistoryNew signHistory;
	private InfoWindow mInfoWindow;

	private LatLng latLng;
	private ContactDBUtils contactDBUtils;

	private MapView mapview;
	private BaiduMap mBaiduMap;
	private final String TAG = "SignerLocActivity";
	private String iconPath;
	private View view;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signiner_location);
		// The extra must be present, since signHistory is dereferenced immediately below and
		// throughout initData.
		signHistory = (SignHistoryNew) getIntent().getSerializableExtra("signHistory");
		contactDBUtils = new ContactDBUtils(context);
		ContactBean temp = contactDBUtils.getContactByUid(signHistory
				.getUserUid());
		// An unknown signer gives an empty icon path instead of a null one.
		iconPath = temp == null ? "" : temp.getIcon();
		initTitle();
		initViews();
		initEvents();
		initData();
	}

	@Override
	protected void initViews() {
		mapview = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mapview.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
		// Registers this activity for location callbacks. The info window appears only once
		// onGetLocationLatLon fires.
		setOnLocationResultListener(this);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapStatus(msu);
	}

	public void initEvents() {
	}

	@Override
	protected void initData() {
		view = LayoutInflater.from(context).inflate(
				R.layout.item_signin_signerloc, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		TextView tv_reason = (TextView) view.findViewById(R.id.tv_reason);
		CircularImageViewX ivIcon = (CircularImageViewX) view.findViewById(R.id.iv_icon);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_name.setText(StringUtil.isNullOrEmpty(signHistory
				.getUserName()) ? "未知" : signHistory.getUserName());
		tv_reason.setText(StringUtil.isNullOrEmpty(signHistory.getBz()) ? "暂无备注信息"
				: signHistory.getBz());
		tv_time.setText(signHistory.getSignTime());
		// parseDouble throws on a null or non-numeric string, so the record must carry both
		// coordinates as numeric text.
		latLng = new LatLng(Double.parseDouble(signHistory
				.getLatitude()), Double.parseDouble(signHistory
				.getLongitude()));

		BitmapDescriptor mIconMarker = BitmapDescriptorFactory.fromResource(R.drawable.signin_paopao_b2);
		// Clearing first leaves this record's marker as the only overlay on the map.
		mBaiduMap.clear();
		Logger.i(TAG, signHistory .getLatitude() + "======" + signHistory.getLongitude());
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(mIconMarker).zIndex(5);
		mBaiduMap.addOverlay(overlayOptions);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		finish();
	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	protected void registObserver() {
	}

	@Override
	protected void unRegistObserver() {
	}

	@Override
	public void onFirstGetLocationLatLon(BDLocation location) {
	}

	@Override
	public void onGetLocationLatLon(BDLocation location) {
		// Centres on the signer's stored point, not on the device's own fix. The view inflated in
		// initData is reused for every info window.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newLatLng(latLng));
		mInfoWindow = new InfoWindow(view, latLng, null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	public void onGetLocationAddress(String address) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The contact helper opened in onCreate is released here, and the map view is destroyed
		// after super.onDestroy.
		contactDBUtils.release();
		 if (bitmap != null) bitmap.recycle();
		mapview.onDestroy();
	}
}
