/*
 * Uploads a store or company position like StoresGpsActivity, but reads it from the platform
 * LocationManager. requestLocation picks the best enabled provider, registers locationListener and
 * shows the last known fix, shifted by fixed offsets. reverseGeocode then fetches address text
 * over HTTP and updates the fields and the text view. The upload sends gpsPosKind, the dealercode
 * extra and the current fields to GpsPosup, and the response goes to StoresGpsResultActivity. The
 * updates registered through locationListener are removed in onDestroy.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoresGpsActivity2 extends BaseActivity implements LocationListener{
    
    private String latitude = null; 
    private String longitude = null;
    private String address = null;
	/**
	 * Fixed in onCreate: company when the dealercode extra is empty, dealer otherwise. This screen
	 * has no customer kind.
	 */
	private String gpsPosKind; // 经纬路種類(总部:company门店:dealer)
	private HashMap requestParams; 
	/* 按钮 */
	private Button uploadButton; // 上传按钮
	private Button cancelButton; // 取消按钮
	private Button refreshButton; // 刷新按钮
	/*控件 */
	private TextView locationText;
	private LocationManager locationManager;
	/**
	 * The provider chosen by the last requestLocation call, used both for the update request and
	 * for the last-known lookup.
	 */
	private String bestProvider; 
	private List resultList; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.storeinfoupload_storegps);
        
        /* 控件初始化获取 */
        locationText = (TextView) findViewById(R.id.storegps_textview);
        uploadButton = (Button) this.findViewById(R.id.uploadgps_button);
        cancelButton = (Button) this.findViewById(R.id.canclegps_button);
        refreshButton = (Button) this.findViewById(R.id.refreshgps_button);

        // 初始化加载位置信息
        requestLocation();
        if(this.latitude!=null && this.longitude!=null ) {
            this.reverseGeocode(latitude, longitude);
        }else {
            Toast.makeText(this, getString(R.string.i18_data_error_please_refresh), Toast.LENGTH_SHORT).show();
        }

		if(this.getIntent().getExtras().getString("dealercode").equals("")){
			gpsPosKind="company";
		}else{
			gpsPosKind="dealer";
		}
        /*上传按钮处理*/
	    uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        	        // The values are not checked here. Whatever latitude, longitude and address
        	        // hold at the moment of the tap, null included, goes into the request, and
        	        // each tap starts its own request.
        	        showDialog(0);
			        requestParams = new HashMap();
			        requestParams.put("serviceToken", AppHelper.cachedString);
			        requestParams.put("dealerCode", StoresGpsActivity2.this.getIntent().getExtras().getString("dealercode"));
			        requestParams.put("gpsPosKind", gpsPosKind);
			        requestParams.put("longitude", longitude);
			        requestParams.put("latitude", latitude);
			        requestParams.put("gpsAddress", address);
			        Log.i("result", "serviceToken:"+AppHelper.cachedString);
			        Log.i("result", "start");
			        SoapClient.ResultCallback callbackHandler = new SoapClient.ResultCallback(){

			            @Override
			            public void onResult(List result) {
				    		resultList = new ArrayList();
				    		// Drops the first response element. The message shown is the second
				    		// element with commas turned into line breaks.
				    		for (int i = 1; i <result.size(); i++) {
				    			resultList.add(result.get(i));
				    		}
					        String msg = ((String)resultList.get(0)).replace( ",","\n");
					    	Intent scrollText = new Intent(StoresGpsActivity2.this,StoresGpsResultActivity.class);
					    	Bundle b = new Bundle();
							b.putString("resultString", msg);
					    	scrollText.putExtras(b);
					    	StoresGpsActivity2.this.startActivity(scrollText);
					    	StoresGpsActivity2.this.finish();
                    }

                    @Override
                    public void onStart() {
                        // Only the progress dialog is removed; this screen never disables the
                        // upload button.
                        StoresGpsActivity2.this.removeDialog(0);
                    }

                    @Override
                    public void onRetry() {
                        
                    }
                };
            	Handler handler = SoapClient.createResultHandler(
						StoresGpsActivity2.this, callbackHandler, false);
				SoapClient.callSoapAsync(StoresGpsActivity2.this.getApplicationContext(), getString(R.string.app_service_employeeattendace),  "GpsPosup", requestParams, handler);
            }
        });
        
        // 刷新按钮
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新设置经纬度
                address = null;
                latitude = null;
                longitude = null;
                // 重新获取位置
                requestLocation();
                if(latitude!=null&&longitude!=null) {
                    reverseGeocode(latitude, longitude);
                }else {
                	// 未获取到位置信息，给出提示
                    Toast.makeText(StoresGpsActivity2.this, getString(R.string.i18_data_error_please_refresh), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
       
    }

    // 请求更新
    public void requestLocation() {
        // Each call looks up the best enabled provider for fine accuracy, low power and no cost.
        // It registers locationListener for updates every 5000 ms with no minimum distance, and
        // reads the last known fix for an immediate value. Any exception, such as an unavailable
        // provider or a missing permission, is caught and shown as a toast asking to turn location
        // on.
        try {
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // 查找到服务信息
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置精度度
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(false); //是否允许付费
            bestProvider = locationManager.getBestProvider(criteria, true); // 获取最佳定位方式
            // Runs again on every refresh with the same listener object.
            locationManager.requestLocationUpdates(bestProvider, 5000, 0, locationListener); // 请求位置更新
            Location location = locationManager.getLastKnownLocation(bestProvider); // 获取最后已知位置
			if(location!=null){
				// 设置经纬度
				this.latitude = null;
				this.longitude = null;
				// Stored values are shifted: latitude minus 0.0025 and longitude plus 0.0025. For
				// example, a fix at 31.2300, 121.4700 is stored as roughly 31.2275, 121.4725. The
				// listener applies the same shift.
				this.latitude =  Double.toString(location.getLatitude()-0.0025);
				this.longitude =Double.toString(location.getLongitude()+0.0025);
				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.i18_latitude_colon)).append(latitude);
				sb.append("\n"+getString(R.string.i18_longitude_colon)).append(longitude);
		        // address is whatever the last geocode left, which is null right after a refresh,
		        // until reverseGeocode replaces the text.
		        sb.append("\n"+getString(R.string.i18_address_colon)).append(address);
				locationText.setText(sb);
			}else{
				Log.d("StoresGpsActivity",getString(R.string.i18_no_location_data));
			}
        }catch(Exception e) {
            Toast.makeText(this, getString(R.string.i18_please_open_location), Toast.LENGTH_LONG).show();
        }
    }
        
    /**
     * Receives the updates registered in requestLocation. Each new fix gets the same offset and is
     * geocoded straight away.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged( Location location ) {
			latitude = Double.toString(location.getLatitude()-0.0025);
			longitude = Double.toString(location.getLongitude()+0.0025);
            reverseGeocode(latitude, longitude);
        	Log.d("StoresGpsActivity", location.getLatitude()+"");
        }

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras ) {}

        @Override
        public void onProviderEnabled( String provider ) {}

        @Override
        public void onProviderDisabled( String provider ) {}
    };
    

    
    /**
     * Runs when the activity itself receives a fix as a LocationListener. It re-runs
     * requestLocation, which registers locationListener again, then geocodes whatever latitude and
     * longitude hold afterwards.
     */
    @Override
    public void onLocationChanged(Location location) {
        // 设置地名信息至界面
        requestLocation();
        reverseGeocode(latitude, longitude);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates requested through locationListener, the one listener object every
        // requestLocation call used.
        locationManager.removeUpdates(locationListener);
    }
    
    

    // 通过经纬度信息获取对应地名
    public void reverseGeocode(String latitude, String longitude) {
        // Cleared before the lookup, so any failure leaves address null while the text view keeps
        // its previous content.
        address = null;
        try {
            String path = "http://maps.google.cn/maps/geo?key=abcdefg&q=" + latitude + "," + longitude;
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            InputStream inStream = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(inStream, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // The whole response is read line by line into one string on the calling thread before
            // any parsing.
            String jsonString = "";
            while ((line = br.readLine()) != null) {
                jsonString = jsonString + line;
            }
            if (!jsonString.equals("")) {
                JSONObject jb = new JSONObject(jsonString);
                JSONArray ja = new JSONArray(jb.get("Placemark").toString());
                // Each placemark overwrites address and the text view in turn, so the last one in
                // the array is what remains. If an address contains the zip-code label string, it
                // is cut just before the label's first occurrence.
                for (int i = 0; i < ja.length(); i++) {
                    String tempAdd = ja.getJSONObject(i).getString("address");
                    if (tempAdd.indexOf(getString(R.string.i18_zip_code)) != -1) {
                        tempAdd = ja.getJSONObject(i).getString("address")
                                .substring(0, ja.getJSONObject(i).getString("address").indexOf(getString(R.string.i18_zip_code)));
                    }
                    this.address =  tempAdd;
                    StringBuffer sb = new StringBuffer();
					sb.append(getString(R.string.i18_latitude_colon)).append(this.latitude);
					sb.append("\n"+getString(R.string.i18_longitude_colon)).append(this.longitude);
			        sb.append("\n"+getString(R.string.i18_address_colon)).append(this.address);
					locationText.setText(sb);
                }
            }
        }catch(Exception e) {
        	// 地址解析失败时忽略
        }
    }
    
    
}
