/*
 * ActionScript-callable function that starts location tracking and reports positions as geohash
 * strings. call picks the first enabled provider among GPS, network and passive, sends the last
 * known location at once if there is one, then registers a listener. The first update removes the
 * listener and dispatches the position, so each successful init gives at most one live fix. Events
 * go out as location_update on the static AneExtension.context. AneContext.dispose and
 * ReleaseLocationManager also call releaseLocationManager.
 */
package com.talneza.locationane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.List;

//获取地理位置功能类，用于初始化LocationManager并反馈经纬度地址给AS

public class InitLocationManager implements FREFunction {
		
	private static final String TAG = "InitLocationManager"; //调试标志
	private static final String LOCATION_UPDATE = "location_update";
	/**
	 * Non-null means updates are registered; this field is the guard that makes a second init
	 * return false.
	 */
	private LocationManager mLocationManager = null;                      //定义一个LocationManager
	private String mLocationProvider; 

	@SuppressLint("NewApi")
	@Override
	public FREObject call(FREContext freContext, FREObject[] arg1) {		
		Activity activity;
		FREObject ret = null;
		try {
			activity = freContext.getActivity();
			// False when updates are already running, when no provider is enabled, or when the
			// activity is null.
			boolean flag = initLocationManager(activity);
			ret = FREObject.newObject(flag);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}		
		return ret;
	}
	
	/**
	 * 初始化位置管理器
	 * @param context 
	 * @return 初始化结果， true：获取成功， false：获取失败
	 */
	private boolean initLocationManager(Context context){
		boolean flag = false;
		// A call made while updates are active falls to the else branch, only logs, and returns
		// false.
		if (mLocationManager == null && context != null) { //没有初始化
			Log.i(TAG, "..initLocationManager");
			mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers, so the checks below prefer GPS,
			// then network, then passive.
			List<String> accessibleProviders = mLocationManager.getProviders(true);
			if(accessibleProviders.contains(LocationManager.GPS_PROVIDER)){ //如果GPS模块可用
				mLocationProvider = LocationManager.GPS_PROVIDER;
				Log.i(TAG, "GPS_PROVIDER 。。");
			}else if(accessibleProviders.contains(LocationManager.NETWORK_PROVIDER)){ //如果GPS模块不可用，则尝试用无线网络（包括2G/3G/WIFI）获取
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
				Log.i(TAG, "NETWORK_PROVIDER 。。");
			}else if(accessibleProviders.contains(LocationManager.PASSIVE_PROVIDER)){ //如果无线网络也不可用，则尝试用别的程序已经获取的结果
				mLocationProvider = LocationManager.PASSIVE_PROVIDER;
				Log.i(TAG, "PASSIVE_PROVIDER 。。");
			}else{ // 没有可用的位置提供器，直接返回
				Log.w(TAG, "没有可用的位置提供器");
				// Reset so that a later call can try again once a provider is enabled.
				mLocationManager = null;
				return flag;
			}
			
			
			//从定位器中获得缓存的最近一次有效数据,这样可以很快拿到一个地理位置用于初始化距离的计算
			Location nowLocation = mLocationManager.getLastKnownLocation(mLocationProvider);
			if(nowLocation != null){ //如果位置信息不为空，则发送给AS
				dispathLocation(nowLocation);
			}
			//注册LocationListener来监听位置
			mLocationManager.requestLocationUpdates(mLocationProvider, 3000L, 10, locationListener);
			flag = true;
		}else{
			Log.i(TAG, "..mLocationManager: " + mLocationManager + " , context :" + context);
		}
		
		
		return flag;
	}
	
	//定位位置监听器 - 作为实现locationManager的单独业务实现，所以也定义在这个类内部
	LocationListener locationListener = new LocationListener() {// 实现一个位置监听器
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		} 

		@Override
		public void onProviderEnabled(String provider) {  
		} 

		@Override
		public void onProviderDisabled(String provider) { 
		} 

		@Override
		public void onLocationChanged(Location location) { // 获取到位置后释放LocationManager，并把位置发送给AS
			// Releasing before dispatching leaves one fix per init; call init again to get
			// another.
			releaseLocationManager();
			dispathLocation(location);
		}
	};
	
	/**
	 * 释放关联的LocationManager
	 */
	public void releaseLocationManager(){
        // Repeated calls only log, because the manager is set to null after the listener is
        // removed.
        if (null != mLocationManager) {
            mLocationManager.removeUpdates(locationListener);
            mLocationManager = null;
        }
        Log.i(TAG, "..releaseLocationManager");
	}
	
	private void dispathLocation(Location location)
	{
		Log.i(TAG, "" + location.getLongitude() + "," + location.getLatitude());
		// encode takes latitude first, then longitude, which is the reverse of the log line above.
		String geohash = new Geohash().encode(location.getLatitude(), location.getLongitude());
		// Uses the static extension context rather than the FREContext passed to call; the geohash
		// is the event payload.
		AneExtension.context.dispatchStatusEventAsync(LOCATION_UPDATE, geohash);
	}
}
