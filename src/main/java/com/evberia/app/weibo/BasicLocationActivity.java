/*
 * Runs a Baidu location client for an activity subclass and passes each fix, plus a
 * reverse-geocoded address, to a listener the subclass registers. onCreate builds and starts the
 * client with address, GPS and bd09ll coordinates. The client stops in onPause, restarts in
 * onResume if it is not running, and stops along with the GeoCoder in onDestroy. Each fix reaches
 * MyLocationListenner, which uses the isFirstLoc and isRequest flags to choose between the
 * first-fix and periodic callbacks, then asks the GeoCoder for an address. The GeoCoder's listener
 * reports a found address or shows a toast on failure.
 */
package com.evberia.app.weibo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evberia.app.weibo.util.Common;
import com.evberia.app.weibo.util.Logger;

public abstract class BasicLocationActivity extends MyBaseActivity {
	
	private static final String TAG = "BasicLocationActivity";
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mSearch;
	/**
	 * Stays null until a subclass calls setOnLocationResultListener; every callback checks for
	 * null, so any fix or address that arrives before then is dropped.
	 */
	private OnLocationResultListener onLocationResultListener = null;
	boolean isRequest = false;//是否手动触发请求定位
	boolean isFirstLoc = true;//是否首次定位
	/**
	 * Reverse geocoding runs for each fix while this is null or empty.
	 */
	private String addressInfo = "";
	private ProgressDialog progressbar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// The client is started here, inside super.onCreate, so a subclass registers its listener
		// only after location requests have already begun.
		prepareLocation();
		
	}
	
	@Override
	protected void onPause() {
		Logger.v(TAG, "onPause()");
		// Stopping here keeps the client idle while the activity is hidden; onResume starts it
		// again only if it is not already running.
		mLocClient.stop();	
		super.onPause();
	}

	@Override
	protected void onResume() {
		Logger.v(TAG, "onResume()");
		// 重新开启定位
		if (null != mLocClient && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onResume();
	}

	private void prepareLocation(){
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		mLocClient.setLocOption(option);

		mLocClient.start();
		
		mSearch = GeoCoder.newInstance();
	    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	        @Override
	        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
	            // A null result, or any error code other than NO_ERROR, falls into the toast
	            // branch, so the subclass hears nothing about a failed lookup.
	            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR ) {
	            	if(onLocationResultListener!=null)
	            		onLocationResultListener.onGetLocationAddress(reverseGeoCodeResult==null?"":reverseGeoCodeResult.getAddress());
	            } else {
                     Log.e(TAG,"抱歉，未能找到结果");
                     showCustomToast("抱歉，未能找到结果");
	            }
	        }
	        
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
			}
	    });
	    // Defaults to false; subclasses that return true post message SHOWPROGRESS to handler right
	    // after location starts.
	    if(getOpenShowProgress()){
	    	handler.sendEmptyMessage(Common.SHOWPROGRESS);
	    }
		
	}
	//手动点击定位
	public void requestLocClick(){
		// The flag sends the next fix to onFirstGetLocationLatLon instead of onGetLocationLatLon;
		// MyLocationListenner clears it again.
		isRequest = true;
		mLocClient.requestLocation();
		
		Toast.makeText(this, "正在定位……", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 检测GPS是否开启，未开启时提示用户前往设置打开
	 */
	private void checkGPS() {
		Logger.v(TAG, "checkGPS()");
		LocationManager manager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean status = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		//如果GPS开关状态是关闭
		if (!status) {
			Logger.v(TAG, "checkGPS status = false");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) means back does not dismiss the prompt; only the two buttons
			// close it, and the positive one also opens the system location settings.
			builder.setMessage("您的GPS未打开，请开启！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.cancel();
									startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										@SuppressWarnings("unused") final int id) {
									dialog.cancel();
								}
							});
			builder.create().show();
		}
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}	
			if(location!=null){
				// Either flag sends this fix to onFirstGetLocationLatLon and both flags are
				// cleared. With the 5000 ms scan span, every later periodic fix goes to
				// onGetLocationLatLon until requestLocClick sets isRequest again.
				if(isRequest||isFirstLoc){
					//第一次获取经纬度
					Log.v(TAG, "onFirstGetLocationLatLon-------begin");
					isFirstLoc = false;
					isRequest = false;
					if(onLocationResultListener!=null)onLocationResultListener.onFirstGetLocationLatLon(location);
				}else{
					//获取经纬度
					Log.v(TAG, "onGetLocationLatLon-------begin");
					if(onLocationResultListener!=null)onLocationResultListener.onGetLocationLatLon(location);
				}					
				// Runs after the coordinate callback, so the subclass gets coordinates before the
				// asynchronous address from the GeoCoder listener.
				if(addressInfo==null||addressInfo.equals("")){	
					LatLng newlatlon =new LatLng(location.getLatitude(),location.getLongitude());
			        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(newlatlon));
				}
			}
				
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	  @Override
	    protected void onDestroy() {
	        mLocClient.stop();
	        
	        mSearch.destroy();
	        super.onDestroy();
	    }
	
	  protected boolean getOpenShowProgress(){
		  return false;
	  }
	/**
	 * Callbacks from this activity: coordinates for the first or a manually requested fix,
	 * coordinates for later periodic fixes, and the reverse-geocoded address string.
	 */
	public interface OnLocationResultListener{
		public void onGetLocationLatLon(BDLocation location);
		public void onFirstGetLocationLatLon(BDLocation location);		
		public void onGetLocationAddress(String address);
		
	}
	

	
	protected void setOnLocationResultListener(OnLocationResultListener listen){
		
		onLocationResultListener = listen;
		
		
	}

}
