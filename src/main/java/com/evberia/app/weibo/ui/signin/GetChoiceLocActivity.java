package com.evberia.app.weibo.ui.signin;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evberia.app.weibo.BasicLocationActivity;
import com.evberia.app.weibo.R;
import com.evberia.app.weibo.bean.SignPoint;
import com.evberia.app.weibo.util.Logger;

/**
 * Lets the user pick a point on the map. The first fix centres the map, and taps are
 * reverse-geocoded. The right button returns a SignPoint under the extra "signPoint".
 */
public class GetChoiceLocActivity extends BasicLocationActivity implements BasicLocationActivity.OnLocationResultListener, OnGetGeoCoderResultListener {
	private final String TAG = GetChoiceLocActivity.class.getSimpleName();
	private String address;
	private LatLng currentPt;
	private MapView mapview;
	private BaiduMap mBaiduMap;
	private SignPoint signPoint;

	private InfoWindow mInfoWindow;
	GeoCoder mSearch = null;
	private boolean isChoice = false;
	/**
	 * Created with the instance and recycled in onDestroy.
	 */
	BitmapDescriptor mIconMarker = BitmapDescriptorFactory.fromResource(R.drawable.signin_paopao_b2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_choiceloc);

		mapview = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mapview.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapStatus(msu);

		mSearch = GeoCoder.newInstance();
		// Reverse-geocode answers arrive in onGetReverseGeoCodeResult below.
		mSearch.setOnGetGeoCodeResultListener(this);

		initViews();
		initEvents();
		initTitle();
	}

	@Override
	protected void initViews() {
	}

	public void initEvents() {
		// Location callbacks from the base class come back to this activity.
		setOnLocationResultListener(this);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps unhandled here, so they do not move the chosen
				// point.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				currentPt = point;
				updateMapState();
			}
		});
	}

	public void updateMapState() {

		// Before the first fix or tap there is no point to look up.
		if (currentPt == null) {
			return;
		}

		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onLeftClick(View v) {
		finish();
	}

	@Override
	protected void onRightClick(View v) {
		// Relies on currentPt being set by the first fix or a tap. Coordinates are stored as
		// strings, and address is whichever value was set last.
		if (currentPt == null) {
			showCustomToast("请选择位置信息");
			return;
		}
		Intent intent = new Intent();
		signPoint = new SignPoint();
		signPoint.setLatitude(String.valueOf(currentPt.latitude));
		signPoint.setLongitude(String.valueOf(currentPt.longitude));
		signPoint.setAddressName(address);
		intent.putExtra("signPoint", signPoint);
		setResult(RESULT_OK, intent);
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
		MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);

		// Seeds the selection with the device position, so confirming without tapping returns
		// where the user is.
		currentPt = new LatLng(location.getLatitude(), location.getLongitude());
		address = location.getAddrStr();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(currentPt);
		mBaiduMap.animateMapStatus(statusUpdate);

	}

	@Override
	public void onGetLocationLatLon(BDLocation location) {
		if (isChoice) {
			currentPt = new LatLng(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onGetLocationAddress(String address) {
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup (e.g. no network) carries no point and no address.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showCustomToast("抱歉，未能找到结果");
			return;
		}

		// Clears the previous marker and info window so only the latest choice is shown.
		mBaiduMap.clear();

		Logger.i("addInfosOverlay", String.valueOf(currentPt.latitude) + "======" + currentPt.longitude);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions options = new MarkerOptions().position(result.getLocation()).icon(mIconMarker).zIndex(5);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(options);

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				mBaiduMap.hideInfoWindow();
			}
		};
		// 生成一个View用于在地图中显示InfoWindow
		View view = LayoutInflater.from(context).inflate(R.layout.item_signin_current_loc, null);
		TextView tv_company = (TextView) view.findViewById(R.id.company_name);
		TextView tv_company_address = (TextView) view.findViewById(R.id.company_address);

		// 将marker所在的经纬度的信息转化成屏幕上的坐标
		final Point p1 = mBaiduMap.getProjection().toScreenLocation(result.getLocation());
		Log.e(TAG, "--!" + p1.x + " , " + p1.y);
		// Moves the anchor 47 pixels up so the window sits above the marker instead of over it. A
		// marker at screen y=800 puts the window at y=753.
		p1.y -= 47;
		LatLng ll = mBaiduMap.getProjection().fromScreenLocation(p1);

		tv_company.setText(result.getAddress());
		tv_company_address.setText("");

		mInfoWindow = new InfoWindow(view, ll, listener);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);

		// The address only changes when this result arrives. Until then, currentPt may already
		// hold a newer tap than address describes.
		address = result.getAddress();
	}

	@Override
	protected void onDestroy() {
		// Frees the marker bitmap before the base class tears down.
		mIconMarker.recycle();
		mSearch.destroy();
		mapview.onDestroy();
		super.onDestroy();
	}

}
