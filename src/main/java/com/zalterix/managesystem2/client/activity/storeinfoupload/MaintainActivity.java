/*
 * Lets the user pick a dealer and upload a maintenance report for it. onCreate shows dialog 0 and
 * asks the GetDealerlistWithoutAgentByUser service for the dealer list. When the rows arrive, they
 * become parallel code/name entries that fill the spinner, and picking an entry stores its code in
 * dealerCode. The submit button sends that code with the typed text to MaintenanceUp. On a reply
 * it shows a toast and closes the screen. Both calls send the cached service token, and each
 * callback's onStart removes dialog 0.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaintainActivity extends BaseActivity{

	private Button submitButton;
	private Button cancelButton;
	private EditText contentEditText;
	ArrayAdapter adapter;
	Spinner spinner;
	String dealerCode;
	/**
	 * Each entry is a two-element array {code, name}, built in result order so that index i here
	 * matches spinner position i.
	 */
	List options = new ArrayList();
	/**
	 * Names only, copied from options in the same order, because the spinner adapter displays
	 * these strings.
	 */
	ArrayList labels = new ArrayList();
	/**
	 * Shared by both requests; the submit handler replaces it with a new map rather than adding to
	 * the list-loading one.
	 */
	private HashMap params;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.storeinfoupload_maintain_report);
		spinner = (Spinner)findViewById(R.id.maintain_report_spinner);
		submitButton = (Button)findViewById(R.id.maintain_report_button);
		cancelButton = (Button)findViewById(R.id.maintain_report_cancle_button);
		contentEditText = (EditText)findViewById(R.id.maintain_report_edittext);
		
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "serviceToken set");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback(){

			@Override
			public void onResult(List results) {
				// the first row is skipped; each remaining row is "code,name"
				for (int i = 1; i < results.size(); i++)
				{
					// For example, the row "D01,North Store" becomes {"D01", "North Store"}: the
					// label "North Store" is shown and "D01" is what gets sent.
					options.add(new String[]{((String) results.get(i)).toString().split(",")[0],((String) results.get(i)).toString().split(",")[1]});
					Log.d("11111",((String) results.get(i)).toString().split(",")[0]);
				}
				for(int i = 0; i < options.size(); i++){
					labels.add(((String[])options.get(i))[1]);

				}			
				adapter = new ArrayAdapter(MaintainActivity.this, android.R.layout.simple_spinner_item, labels);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Because labels and options share indices, the spinner position picks the
						// matching code directly. dealerCode stays null until the spinner first
						// reports a selection.
						dealerCode = ((String[])options.get(position))[0];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}});
			}
			@Override
			public void onStart() {
				 removeDialog(0);
			}
			@Override
			public void onRetry() {
			}
			
		},true);
		SoapClient.callSoapAsync(getApplicationContext(), this.getString(R.string.app_service_salehandle),
				"GetDealerlistWithoutAgentByUser", params, handler);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				content = contentEditText.getText().toString();
				// Submission needs non-empty text and a dealer code; a null code means the list
				// has not loaded or nothing has been selected yet.
				if(content!=null&&dealerCode!=null&&!content.equals("")){
				showDialog(0);
				params = new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				params.put("dealerCode", dealerCode);
				params.put("upcontent", content);
				Log.i("result", "serviceToken set");
				Log.i("result", "start");
				Handler handler = SoapClient.createResultHandler(MaintainActivity.this, new SoapClient.ResultCallback(){

					@Override
					public void onResult(List results) {
						Toast.makeText(MaintainActivity.this, getString(R.string.i18_upload_success), Toast.LENGTH_SHORT).show();
						// Closing the activity after the success toast ends the flow, so the same
						// report cannot be sent twice from this screen.
						MaintainActivity.this.finish();
					}
					@Override
					public void onStart() {
						 removeDialog(0);
					}
					@Override
					public void onRetry() {
					}
					
				},true);
				SoapClient.callSoapAsync(MaintainActivity.this.getApplicationContext(), MaintainActivity.this.getString(R.string.app_service_DealerMaintenanceService),
						"MaintenanceUp", params, handler);
			}else{
				Toast.makeText(MaintainActivity.this, getString(R.string.i18_data_not_empty), Toast.LENGTH_SHORT).show();
			}
			}
		});
		
	}	
}
