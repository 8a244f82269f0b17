/*
 * Updates the phone number bound to the current employee. The back and update buttons both route
 * to this activity's onClick. A blank trimmed number is rejected with a toast. Otherwise onClick
 * builds the request and callback and sends modifyEmploeePhoneNumber through SoapClient. The
 * parameters and callback live in fields because sendModifyRequest reads them and the callback's
 * onRetry calls it again with the same parameters.
 */
package com.zalterix.managesystem2.client.activity.morefunction;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改绑定的员工手机号码，list到webservice上
 * 传入serviceToken和手机号码，
 * 
 * */
public class ModifyPhoneNumberActivity extends BaseActivity 
implements OnClickListener{
	
	private HashMap requestParams;
	private TextView titleView;
	private Button backButton;
	private EditText phoneEdit;
	private Button updateButton;
	private String phoneNumber;
	ArrayList responseList;
	
	/**
	 * Must be assigned before sendModifyRequest runs, since the result handler is built from this
	 * field.
	 */
	private SoapClient.ResultCallback callback;
	
	/**
	 * Builds a fresh result handler on each send from the current callback and requestParams
	 * fields.
	 */
	final void sendModifyRequest(){
		
		Handler handler = SoapClient.createResultHandler(ModifyPhoneNumberActivity.this, callback, false);
		SoapClient.callSoapAsync(ModifyPhoneNumberActivity.this.getApplicationContext(),
				getString(R.string.app_service_usermanage),
				"modifyEmploeePhoneNumber", requestParams, handler);
	}
	
	public void onClick(View v) {
		if(v==backButton){
			this.finish();
		}
		if(v==updateButton){
			// Trimmed, so input made only of spaces counts as empty.
			phoneNumber=phoneEdit.getText().toString().trim();
			if(TextUtils.isEmpty(phoneNumber))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.i18_modify_phone_tips), 
						Toast.LENGTH_SHORT).show();
			}
			else{
				showDialog(0);
				requestParams=new HashMap();
				requestParams.put("serviceToken",AppHelper. cachedString);
				requestParams.put("phoneNum",phoneNumber);
				// Assigned before the first send, so retries reuse this same callback and
				// parameters.
				callback=new SoapClient.ResultCallback(){
					
					

					public void onBack() {
						
						
					}

					public void onRetry() {
						sendModifyRequest();
						
					}
					public void onResult(List response) {
						responseList=new ArrayList();
						// Drops element 0 and toasts the next item; unlike the other screens, this
						// one stays open afterwards.
						for (int i = 1; i < response.size(); i++)
						{
							responseList.add(response.get(i));
						}
						Toast.makeText(getApplicationContext(), (CharSequence) responseList.get(0), 
								Toast.LENGTH_SHORT).show();
						
					}

					public void onStart() {
						removeDialog(0);
					}

				};
				sendModifyRequest();
			}
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morefunciton_modify_phone_number);
		backButton=(Button)findViewById(R.id.btnreturn);
		backButton.setOnClickListener(this);
		
		phoneEdit=(EditText)findViewById(R.id.et_phone);
		
		updateButton=(Button)findViewById(R.id.btn_update_phone_number);
		updateButton.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.tvtitle);
		titleView.setText(R.string.i18_modify_phone_title);
	}
	
	/**
	 * Returns the default progress dialog for id 0 and leaves its cancelability unchanged.
	 */
	protected Dialog onCreateDialog(int id)
	{
		return AppHelper.createDefaultProgressDialog(this);
	}

}
