package com.zalterix.managesystem2.client.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * This class is to simplify the location process, just instance one object to use.<br>
 */
public final class LocationManager2
{
	private LocationClient client=null;
  private LocationClientOption defaultOption;
  private LocationClientOption customOption;
  /** Mutex for The Synchronized Operation. */
  private Object lock = new Object();

  /**
   * The Construct Function
   * @param context The Activity Context
   */
  public LocationManager2(Context context)
  {
  	// A new instance always starts with a null client, so this always builds it. Only start, stop
  	// and restart check for null later.
  	synchronized(lock)
  	{
	  	if(null == client)
	  	{
	  		client=new LocationClient(context);
	  		client.setLocOption(getDefaultOption());
	  	}
  	}
  }

  /**
   * @return The Default Location Client Params
   */
  public final LocationClientOption getDefaultOption()
  {
  	// Built once on first call and then reused, so changes to the returned object alter the shared
  	// default.
  	if( null == defaultOption)
  	{
  		defaultOption = new LocationClientOption();//配置定位SDK参数
  		/*高精度模式*/
  				defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
  		defaultOption.setCoorType("bd09ll");//设置返回定位结果是百度经纬度
  				// A span of 0 asks for one fix per start instead of periodic updates.
  				defaultOption.setScanSpan(0);//设置发起定位请求的间隔时间
  		defaultOption.setIsNeedAddress(true);//设置定位结果包含地址信息
  		defaultOption.setIsNeedLocationDescribe(true);//设置定位是否需要描述信息
  		defaultOption.setNeedDeviceDirect(false);//设置是否需要设备方向
  		defaultOption.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
  		defaultOption.setIgnoreKillProcess(true);//设置是否不杀死定位进程
  		defaultOption.setIsNeedLocationDescribe(true); //设置定位是否需要描述信息
  		defaultOption.setIsNeedLocationPoiList(false); //设置是否需要POI结果，可以在BDLocation.getPoiList()中得到数据
  		defaultOption.SetIgnoreCacheException(false);
  		defaultOption.setOpenGps(true); //设置是否使用gps
  		defaultOption.setIsNeedAltitude(false);//设置是否获取海拔高度
  	}
  	return defaultOption;
  }

  /**
   * Returns false only for a null listener; any non-null listener is reported as registered.
   */
  public final boolean addListener(BDAbstractLocationListener listener)
  {
  	if(null != listener)
  	{
  		client.registerLocationListener(listener);
    	return true;
  	}
  	return false;
  }
  
  public final void removeListener(BDAbstractLocationListener listener)
  {
  	if(null != listener)
  		client.unRegisterLocationListener(listener);
  }

  /**
   * @param option The Custom Params
   * @return always false
   */
  public final boolean setOption(LocationClientOption option)
  {
  	if(null != option)
  	{
  		// Stops the client before switching options and does not restart it. The caller must call
  		// start() again. The return value is always false.
  		if(client.isStarted())
  			client.stop();
	  	customOption=option;
	  	client.setLocOption(option);
  	}
  	return false;
  }


  /**
   *  Start The Location Client
   */
  public final void start()
  {
  	synchronized(lock)
  	{
	  	if(null != client && !client.isStarted())
	  		client.start();
  	}
  }

  /**
   *  Stop The Location Client
   */
  public final void stop()
  {
  	synchronized(lock)
  	{
	  	if(null != client && client.isStarted())
	  		client.stop();
  	}
  }

  public final void restart()
  {
  	synchronized(lock)
  	{
	  	// Restart is forwarded whether or not the client is running.
	  	if(null != client)
	  		client.restart();
  	}
  }

  /**
   * Not synchronized on lock, unlike start, stop and restart.
   */
  public final boolean isRunning()
  {
  	return client.isStarted();
  }

}
