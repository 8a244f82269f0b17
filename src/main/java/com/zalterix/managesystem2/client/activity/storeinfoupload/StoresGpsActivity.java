/*
 * Gets the device position from the application's shared location controller and uploads it to the
 * SOAP method GpsPosup as a customer, dealer or company position, chosen from the intent extras.
 * The location listener writes latitude, longitude and address into fields and the text view, and
 * the upload click reads those same fields when it builds the request. The response text is passed
 * to StoresGpsResultActivity and this activity finishes. The listener is attached in onStart and
 * detached in onStop, so fixes only update this screen between those two calls.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoresGpsActivity extends BaseActivity{
    
    /**
     * The latest accepted fix, kept as decimal strings plus its address text. All three stay null
     * until the listener accepts a fix, and resetLocation sets them back to null.
     */
    private String latitude = null; 
    private String longitude = null;
    private String address = null;
    private String dealerCode; // 客户ID或经销商编号
	/**
	 * Set once in onCreate and sent unchanged with every upload from this screen.
	 */
	private String gpsPosKind; // 经纬路种類(总部:company门店:dealer客户:custom)
	/**
	 * Rebuilt on each upload click, so values from an earlier attempt never carry into the next
	 * request.
	 */
	private HashMap requestParams; 
	/* 按钮 */
	private Button uploadButton; // 上传按钮
	private Button cancelButton; // 取消按钮
	private Button refreshButton; // 刷新按钮
	/*控件 */
	private TextView locationText;
	/**
	 * Holds the response without its first element; only its first entry is shown.
	 */
	private List resultList; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.storeinfoupload_storegps);
        
        /* 控件初始化获取 */
        locationText = (TextView) findViewById(R.id.storegps_textview);
        uploadButton = (Button) this.findViewById(R.id.uploadgps_button);
        cancelButton = (Button) this.findViewById(R.id.canclegps_button);
        refreshButton = (Button) this.findViewById(R.id.refreshgps_button);

		TextView tvTitle = (TextView) this.findViewById(R.id.tvtitle);
    	Button btnreturn = (Button) this.findViewById(R.id.btnreturn);
    	btnreturn.setVisibility(View.GONE);
		int tileid ;
		// A non-empty targetid takes priority: the position is a customer's, and dealerCode holds
		// that id. Otherwise the dealercode extra decides: empty means company, anything else
		// means dealer. For example, targetid "" with dealercode "D01" gives kind dealer and code
		// D01.
		dealerCode = this.getIntent().getExtras().getString("targetid");
		if(dealerCode!=null&&!dealerCode.equals("")){
			gpsPosKind= "custom";
			tileid = R.string.i18_custom_location_upload;
		}else{
			dealerCode = this.getIntent().getExtras().getString("dealercode");
			if(dealerCode.equals("")){
				gpsPosKind="company";
				tileid = R.string.i18_company_location_upload;
			}else{
				gpsPosKind="dealer";
				tileid = R.string.i18_store_location_upload;
			}
		}
    	tvTitle.setText(getString(tileid));
        
    	/*上传按钮处理*/
	    uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The button is disabled first so repeated taps cannot start a second request. It
                // is re-enabled either on the empty-data path below or in the callback's onStart.
                uploadButton.setClickable(false);
		        // The upload is refused only when all three values are empty. If any one of them
		        // is set, the request goes ahead with the other two as they are.
		        if(TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude) && TextUtils.isEmpty(address)){
		            Toast.makeText(getApplicationContext(), StoresGpsActivity.this.getString(R.string.i18_tude_address_notempty), Toast.LENGTH_SHORT).show();
		            uploadButton.setClickable(true);
		            return;
                }else{
        	        // Dialog id 0 is removed again in the callback's onStart, which also makes the
        	        // button clickable again.
        	        showDialog(0);
			        requestParams = new HashMap();
			        requestParams.put("serviceToken", AppHelper.cachedString);
			        requestParams.put("gpsPosKind", gpsPosKind);// 经纬路种類(总部:company门店:dealer  客户：custom)
			        requestParams.put("longitude", longitude);// 经度
			        requestParams.put("latitude", latitude);// 纬度
			        requestParams.put("gpsAddress", address);// 地址
			        requestParams.put("dealerCode", dealerCode);
			        Log.i("result", "serviceToken:"+AppHelper.cachedString);
			        Log.i("result", "start");
			        SoapClient.ResultCallback callbackHandler = new SoapClient.ResultCallback(){

			            @Override
			            public void onResult(List result) {
				    		resultList = new ArrayList();
				    		// The loop starts at 1 and drops the first element of the response, so
				    		// index 0 below is the response's second element. For example, a
				    		// result of ["x", "ok,saved"] shows "ok" and "saved" on separate
				    		// lines.
				    		for (int i = 1; i <result.size(); i++) {
				    			resultList.add(result.get(i));
				    		}
					        String msg = ((String)resultList.get(0)).replace( ",","\n");
					    	Intent scrollText = new Intent(StoresGpsActivity.this,StoresGpsResultActivity.class);
					    	Bundle b = new Bundle();
							b.putString("resultString", msg);
					    	scrollText.putExtras(b);
					    	// The result screen takes over and this activity finishes, so leaving
					    	// the result screen does not return to this form.
					    	StoresGpsActivity.this.startActivity(scrollText);
					    	StoresGpsActivity.this.finish();
                    }

                    @Override
                    public void onStart() {
                        StoresGpsActivity.this.removeDialog(0);
                        StoresGpsActivity.this.uploadButton.setClickable(true);
                    }

                    @Override
                    public void onRetry() {
                        
                    }
                };
            	// Wraps callbackHandler so SoapClient can deliver the asynchronous outcome to it.
            	// The request goes to GpsPosup on the service named by the
            	// app_service_employeeattendace string resource.
            	Handler handler = SoapClient.createResultHandler(
						StoresGpsActivity.this, callbackHandler, false);
				SoapClient.callSoapAsync(StoresGpsActivity.this.getApplicationContext(), getString(R.string.app_service_employeeattendace),  "GpsPosup", requestParams, handler);
                }
            }
        });
        
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLocation();
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
       
    }

	/** BDLocationListener
	 * 
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public final void onReceiveLocation(BDLocation location) {
			// Only GPS, network and offline fixes are used; failed fixes are ignored. The previous
			// values and text stay as they were.
			if (AppHelper.isSuccessfulFix(location)) {
				// The text built here is only written to the log. The screen shows just latitude,
				// longitude and address, which are set after it.
				StringBuffer sb = new StringBuffer();
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nlocType : ");// 定位类型
				sb.append(location.getLocType());
				sb.append("\nlocType description : ");// *****对应的定位类型说明*****
				sb.append(location.getLocTypeDescription());
				sb.append("\nlatitude : ");// 纬度
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");// 经度
				sb.append(location.getLongitude());
				sb.append("\nradius : ");// 半径
				sb.append(location.getRadius());
				sb.append("\nCountryCode : ");// 获取国家标识（中国为cn）
				sb.append(location.getCountryCode());
				sb.append("\nCountry : ");// 国家名称
				sb.append(location.getCountry());
				sb.append("\ncitycode : ");// 城市编码
				sb.append(location.getCityCode());
				sb.append("\ncity : ");// 城市
				sb.append(location.getCity());
				sb.append("\nDistrict : ");// 区
				sb.append(location.getDistrict());
				sb.append("\nStreet : ");// 街道
				sb.append(location.getStreet());
				sb.append("\naddr : ");// 地址信息
				sb.append(location.getAddrStr());
				sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
				sb.append(location.getUserIndoorState());
				sb.append("\nDirection(not all devices have value): ");
				sb.append(location.getDirection());// 方向
				sb.append("\nlocationdescribe: ");
				sb.append(location.getLocationDescribe());// 位置语义化信息
				sb.append("\nPoi: ");// POI信息
				if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
					for (int i = 0; i < location.getPoiList().size(); i++) {
						Poi poi = (Poi) location.getPoiList().get(i);
						sb.append(poi.getName() + ";");
					}
				}
				if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());// 速度 单位：km/h
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());// 卫星数目
					sb.append("\nheight : ");
					sb.append(location.getAltitude());// 海拔高度 单位：米
					sb.append("\ngps status : ");
					sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
					sb.append("\ndescribe : ");
					sb.append("gps定位成功");
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
					if (location.hasAltitude()) {// *****如果有海拔高度*****
						sb.append("\nheight : ");
						sb.append(location.getAltitude());// 单位：米
					}
					sb.append("\noperationers : ");// 运营商信息
					sb.append(location.getOperators());
					sb.append("\ndescribe : ");
					sb.append("网络定位成功");
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
					sb.append("\ndescribe : ");
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append("\ndescribe : ");
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				Log.e("test_cc","address:" + sb.toString());
				// Each accepted fix overwrites the previous values, so an upload always sends the
				// most recent accepted position. Coordinates are stored as Double.toString text.
				latitude =  Double.toString(location.getLatitude());
				longitude =Double.toString(location.getLongitude());
		        address = location.getAddrStr();
				locationText.setText(StoresGpsActivity.this.getString(R.string.i18_latitude_colon)+latitude + "\n"+StoresGpsActivity.this.getString(R.string.i18_longitude_colon)+longitude+"\n"+StoresGpsActivity.this.getString(R.string.i18_address_colon)+address);
			}
		}

		public final void onConnectHotSpotMessage(String s, int i) {
			super.onConnectHotSpotMessage(s, i);
		}

		@Override
		public final void onLocDiagnosticMessage(int locType, int diagnosticType,
				String diagnosticMessage) {
			super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
		}
	};
	
	/**
	 * Clears the shown fix and asks for a new one. Values and text are emptied first, so while the
	 * new fix is pending an upload is refused instead of sending the old position. The controller
	 * is then stopped if it is running and restarted.
	 */
	public void resetLocation(){
		this.latitude = null;
		this.longitude = null;
		locationText.setText("");
		this.address = null;
		if(locationController.isRunning()){
			locationController.stop();
		}
		locationController.restart();
	}
	/**
	 * The controller is owned by the application and assigned in onStart. resetLocation and onStop
	 * therefore depend on onStart having run first.
	 */
	private LocationManager2 locationController;

	@Override
	protected void onStart() {
		super.onStart();
		// The listener is attached and the options are set before start, so the first fix of this
		// run reaches this screen under the default option.
		locationController = ((DMSApplication)getApplication()).contextHelper;
		locationController.addListener(locationListener);
		locationController.setOption(locationController.getDefaultOption());
		locationController.start();
	}

    @Override
    protected void onStop() {
        // Detaching here pairs with onStart, so a fix arriving while the activity is stopped no
        // longer touches its fields or views.
        locationController.removeListener(locationListener);
        locationController.stop();
        super.onStop();
    }
}
