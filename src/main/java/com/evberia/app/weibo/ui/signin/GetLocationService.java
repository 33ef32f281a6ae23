package com.evberia.app.weibo.ui.signin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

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
import com.evberia.app.weibo.AppApplication;
import com.evberia.app.weibo.bean.ContactBean;
import com.evberia.app.weibo.bean.PatrolNewBean;
import com.evberia.app.weibo.bean.ResultBaseBean;
import com.evberia.app.weibo.db.ContactDBUtils;
import com.evberia.app.weibo.db.PatrolDBUtils;
import com.evberia.app.weibo.util.DateUtil;
import com.evberia.app.weibo.util.GsonUtil;
import com.evberia.app.weibo.util.Logger;
import com.evberia.app.weibo.util.NetworkUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Started service. Each start gets one location fix and reverse-geocodes it. It then stores a
 * patrol record and, when online, uploads every record not yet uploaded.
 */
public class GetLocationService extends Service{
    private static final String TAG = "GetLocationService";

    private LatLng ptCenter;
    private GeoCoder mSearch ;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private ArrayList<PatrolNewBean> list;
    private PatrolDBUtils pDbUtils;
    
    @Override
	public void onCreate() {
		super.onCreate();
		Logger.v(TAG, "onCreate(");
		list = new ArrayList<PatrolNewBean>();
		pDbUtils = new PatrolDBUtils(this);
		
		mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // Baidu coordinates, which the GeoCoder and map expect.
        option.setCoorType("bd09ll"); 
        // A 5000 ms span, but the listener stops the client after the first fix, so each start
        // yields one fix.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        
        mSearch = GeoCoder.newInstance();
	    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// A null result posts nothing.
				if (result == null) {
					Log.e(TAG, "抱歉，未能找到结果=result=null");
				}
				else if (result.error != SearchResult.ERRORNO.NO_ERROR||result.getLocation()==null) {
					Log.e(TAG, "抱歉，未能找到结果 SearchResult.ERRORNO.NO_ERROR=");
					// With an error but a location, the result is only logged. Without a location,
					// the raw fix is posted with an empty address, if a fix exists.
					if(result.getLocation()!=null){
						Log.e(TAG, "0000000");
						Log.e(TAG, "result.getLocation()＝"+result.getLocation().latitude+"==="+result.getLocation().longitude);
					}else{
						Log.e(TAG, "1111111");
						if(ptCenter!=null)
							postToServer(ptCenter,"");
					}
					
				}
				else {
					Log.v(TAG, "找到地方="+result.getAddress()+"，准备posttoserver");
					// Posts the geocoder's location, not the raw fix.
					postToServer(result.getLocation(),result==null?"":result.getAddress());
				}
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
		});
	}
    
    public void postToServer(LatLng point,String address){
    	// The list may be null here after onDestroy.
    	if(list!=null)
    		list.clear();
    	else
    		list = new ArrayList<PatrolNewBean>();
    	
    	ContactDBUtils contactDBUtils = new ContactDBUtils(this);
    	ContactBean contact = contactDBUtils.getContactByUid(AppApplication.preferenceProvider.getUid());
    	
		PatrolNewBean patrol = new PatrolNewBean();
		patrol.setBossId(AppApplication.preferenceProvider.getSjid());
		patrol.setBz("巡逻中");
		patrol.setCompanyCode(AppApplication.preferenceProvider.getCompanyCode());
		// Uses the contact's department, falling back to the stored company department when no
		// contact matches the uid.
		patrol.setDepart(contact == null ? AppApplication.preferenceProvider.getCompanyBmid() : contact.getDept());
		patrol.setIcon("");
		patrol.setLatitude(String.valueOf(point.latitude));
		patrol.setLongitude(String.valueOf(point.longitude));
		patrol.setSignAddress(address);
		patrol.setSignTime(DateUtil.getCurrentDateString());
		patrol.setType("5");
		patrol.setUid(AppApplication.preferenceProvider.getUid());
		patrol.setUserName(AppApplication.preferenceProvider.getUsername());
		patrol.setUserUid(AppApplication.preferenceProvider.getUid());
		
		// The record is saved before any upload, so it is kept offline or when the upload fails.
		pDbUtils.patrolCreateUpdate(patrol);
		
		if (NetworkUtils.checkConnection(getApplicationContext())) {
			// Sends every unuploaded record, including earlier ones, not just this one.
			list = pDbUtils.getUnuploadPatrols();

			AppApplication.dataProvider.savePatrol(list, new AjaxCallBack<Object>() {
				@Override
				public void onStart() {
					super.onStart();
				};

				@Override
				public void onSuccess(Object t) {
					Logger.i(TAG, "--------posttoservice---xunluo");
					Logger.i(TAG, t.toString());
					try {
						ResultBaseBean result = (ResultBaseBean) GsonUtil.getObject(t.toString(), ResultBaseBean.class);

						// Only code "000" counts as success. Anything else, or a parse error,
						// leaves the stored records for the next upload.
						if (result != null && result.getCode().equals("000")) {
							pDbUtils.deletePatrol();
						}
					} catch (Exception e) {
						Log.v(TAG, "onReceiveLocation =" + e.getMessage());
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.v(TAG, "onReceiveLocation =" + t.getMessage());
				}
			});
		}
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
    	// The client is stopped after each fix, so a later start either restarts it or requests a
    	// new fix.
    	if(mLocClient.isStarted()){
    		Logger.v(TAG, "onStartCommand0");
    		mLocClient.requestLocation();
    	}else{
    		Logger.v(TAG, "onStartCommand1");
    		mLocClient.start();
    	}
        
        // Not recreated after the system kills it; it runs again only when started again.
        return START_NOT_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only; binding is not supported.
        return null;
    }
    
    @Override
	public void onDestroy() {
		Logger.v(TAG, "onDestroy");
		mLocClient.stop();
		pDbUtils.release();
		list = null;
		super.onDestroy();
	}
    
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	Log.v(TAG, "onReceiveLocation =" + location.getLatitude());
        	ptCenter = new LatLng(location.getLatitude(),location.getLongitude());
        	mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            // Stopping here limits each start to one fix and one upload attempt.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
