/*
 * Holds app-wide location state: on start it creates one location client with a listener, and
 * initLocation configures the request. Each fix the listener receives updates the cached address
 * and coordinates, writes the address into an optional text view, stops the client and then starts
 * the registered runnable on a new thread. Other code reads the cached values through the getters
 * and must set runnable beforehand to react to a fix. Because the client is stopped after every
 * fix, each further fix needs it started again.
 */
package com.evdeza.util;

import android.app.Application;
import android.app.Service;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppApplication extends Application 
{
	public LocationClient mLocationClient;
	
	public MyLocationListener mMyLocationListener;
	
	public String mLongitude;
	
	public String mLatitude;
	
	public String mAddress;
	
	public TextView mLocationResult,logMsg,trigger,exit;
	
	public Vibrator mVibrator;
	
	public Runnable runnable;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		mLocationClient = new LocationClient(getApplicationContext());
		
		// The listener is registered once here, before any options are set, so every fix for this
		// client reaches onReceiveLocation.
		mMyLocationListener = new MyLocationListener();
		
		//注册监听函数
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
	}
	
	public void initLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		//返回的定位结果坐标类型为gcj02
		option.setCoorType("gcj02");
		//设置发起定位请求的间隔时间为1000ms
		int span=1000;
		// A scan span of 1000 ms requests repeated fixes, but onReceiveLocation stops the client
		// after the first one, so each start yields one result.
		option.setScanSpan(span);
		
		//返回的定位结果包含地址信息
	    option.setIsNeedAddress(true);
	    //打开GPS
	    option.setOpenGps(true);
	    
	    //GPS有效时输出定位结果
	    option.setLocationNotify(true);
	    //stop时不杀死定位服务进程
	    option.setIgnoreKillProcess(true);
	    
	    mLocationClient.setLocOption(option);

	}
	
	/**
	 * 返回当前经度
	 * @return
	 */
	public String getCurrentLongitude()
	{
		return mLongitude;
	}
	
	public String getCurrentLatitude()
	{
		return mLatitude;
	}
	
	public String getCurrentAddress()
	{
		return mAddress;
	}
	
	/**
	 * 更新位置信息
	 * @param strInfo
	 * @return void
	 */
	public void logMsg(String strInfo)
	{
		try 
		{
			// Nothing is shown until some screen assigns mLocationResult, and a blank string
			// leaves the previous text; a null string throws inside the try and is only printed.
			if( mLocationResult!=null )
			{
				if( !strInfo.trim().equals("") )
				{
					mLocationResult.setText(strInfo);	
				}
			}
		}catch( Exception e  ) 
		{
			e.printStackTrace();
		}
	}
	
	
	public class MyLocationListener implements BDLocationListener 
	{

		@Override
		public void onReceiveLocation(BDLocation location) 
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");			    
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			
			// Only GPS and network fixes rebuild mAddress, as district + street + street number,
			// dropping the number when it is null; other results keep the earlier address.
			if (location.getLocType() == BDLocation.TypeGpsLocation)
			{
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				if(location.getStreetNumber() != null)
				{
					mAddress = location.getDistrict() + location.getStreet() + location.getStreetNumber();
				}else
				{
					mAddress = location.getDistrict() + location.getStreet();
				}
			
		    } else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
		    {
		        sb.append("\naddr : ");
		        sb.append(location.getAddrStr());
		        if(location.getStreetNumber() != null)
				{
					mAddress = location.getDistrict() + location.getStreet() + location.getStreetNumber();
				}else
				{
					mAddress = location.getDistrict() + location.getStreet();
				}
		    } 
		    else if (location.getLocType() == BDLocation.TypeOffLineLocation) 
		    {
		        sb.append("\ndescribe : ");
		        sb.append("离线定位成功，离线定位结果也是有效的");
		    } 
		    else if (location.getLocType() == BDLocation.TypeServerError)
		    {
		        sb.append("\ndescribe : ");
		        sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		    } else if (location.getLocType() == BDLocation.TypeNetWorkException) 
		    {
		        sb.append("\ndescribe : ");
		        sb.append("网络不同导致定位失败，请检查网络是否通畅");
		    } else if (location.getLocType() == BDLocation.TypeCriteriaException)
		    {
		        sb.append("\ndescribe : ");
		        sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		    }
		    
		    // A failed fix carries no coordinates, so the last ones found are kept.
		    if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
		    		|| location.getLocType() == BDLocation.TypeOffLineLocation)
		    {
		        mLongitude = Double.toString(location.getLongitude());

		        mLatitude = Double.toString(location.getLatitude());
		    }
		    
		    Log.e("BaiduLocationApiDem", "district="+location.getDistrict()+";Street="+location.getStreet()+";StrN="+location.getStreetNumber());
		    Log.e("BaiduLocationApiDem", "lon="+mLongitude+";lat="+mLatitude);
		    // logMsg receives the cached address, so after a failed fix the previous address is
		    // shown again.
		    logMsg(mAddress);
		      
			// Stopping here makes each start of the client deliver one fix, after which the
			// runnable sees the coordinates just stored.
			mLocationClient.stop();
			
			if(runnable != null)
			{
				// A new thread is started per fix, so a runnable left set runs again on every
				// later fix.
				new Thread(runnable).start();
			}
			
			Log.i("BaiduLocationApiDem",sb.toString());
		}

	}


}
