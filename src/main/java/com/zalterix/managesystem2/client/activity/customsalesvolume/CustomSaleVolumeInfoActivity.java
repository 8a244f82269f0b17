/*
 * Shows sales-volume info text fetched from the SOAP message service with the cached service
 * token. On the first resume with non-empty username and userpwd extras, it logs in, stores the
 * returned token in AppHelper.cachedString and then loads the info; otherwise onResume calls
 * loadInfo directly. Progress dialog id 0 covers each request, and the notification named by the
 * noticeid extra is cancelled after the info is shown.
 */
package com.zalterix.managesystem2.client.activity.customsalesvolume;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.FreeCopyTextView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.HashMap;
import java.util.List;

public class CustomSaleVolumeInfoActivity extends BaseActivity{
	private FreeCopyTextView textView;
	private Button exitButton;
	private HashMap params;
	/**
	 * From the noticeid extra, -1 when absent; a value of 0 or more is cancelled after a result
	 * arrives.
	 */
	private int noticeId;
	/**
	 * Cleared once Login is sent, so each later resume only reloads the info.
	 */
	private boolean needLogin=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_showtextinfo);		
		
		exitButton=(Button) findViewById(R.id.btn_exit);		
		textView=(FreeCopyTextView) findViewById(R.id.tv_textinfo);
		TextView tv_title = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);

		tv_title.setText(getString(R.string.i18_sales_volume_info));
		btnreturn.setVisibility(View.GONE);
		
		exitButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	/**
	 * Returns the default progress dialog for any id; only id 0 is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {		
		return AppHelper.createDefaultProgressDialog(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		Bundle data=getIntent().getExtras();
		String username="";
		String userpwd="";
		if(data!=null){
			username=data.getString("username","");
			userpwd=data.getString("userpwd","");
			noticeId=data.getInt("noticeid",-1);				
		}
		
		// Login runs only when both credentials are non-empty and it hasn't been tried yet; the
		// return leaves loadInfo to the login handler.
		if(!username.equals("")&&!userpwd.equals("")&&needLogin){
			
			showDialog(0);
			params=new HashMap();
			params.put("userName", username);
			params.put("password", userpwd);		
			
			Log.i("result", "userName:"+username);
			Log.i("result", "start");
			
			
			Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					removeDialog(0);
					// A reply with what == 1 holds a "result" list; "OK" in element 0 makes
					// element 1 the token. loadInfo follows either way.
					if(msg.what==1){
						Bundle data = msg.getData();
						List<String> result=data.getStringArrayList("result");
						Log.i("result", "finish:"+result.get(0));
						
						if(result.get(0).toString().equals("OK")){
							AppHelper.cachedString=result.get(1);
						}
					}
					loadInfo();							
				}				
			};		
			
			
			SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_salehandle), "Login", params, handler);
			
			// Cleared before the reply, so an intervening resume loads with the old cached token.
			needLogin=false;
			return;
		}

		loadInfo();
		
	}
	
	final void loadInfo(){
		
		// Emptied first so the old text doesn't remain during the reload.
		textView.setText("");
		showDialog(0);
		params=new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		
		Log.i("result", "start");
		
		
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			
			@Override
			public void onStart() {
				removeDialog(0);
				
			}
			
			@Override
			public void onRetry() {
				// Retrying re-runs the whole request, dialog included.
				loadInfo();
				
			}
			
			@Override
			public void onResult(List result) {
				// Only element 1 is shown and any further elements are ignored; with fewer than
				// two elements the cleared text stays empty.
				if(result.size()>1) textView.setText((CharSequence) result.get(1));
				
				if(noticeId>=0){
					NotificationManager noticeManager=(NotificationManager) CustomSaleVolumeInfoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
					noticeManager.cancel(noticeId);
				}
				
			}
		}, true);
		
		String methodName="GetCustomSalesVolumeInfo";
		// Sent through the plain async call rather than the timeout variant.
		SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_message),methodName, params, handler);
		
	}

}
