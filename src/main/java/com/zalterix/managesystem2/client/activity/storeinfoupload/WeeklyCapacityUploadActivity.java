/*
 * Shows four weekly capacity fields for the dealer named by the launching Intent's "dealercode"
 * extra, and uploads them. onCreate wires the views and listeners and then calls
 * loadReportedStatus, which asks the "GetWeeklyStoreCapacityInfo" SOAP operation for per-week
 * flags and marks each reported week's label. The OK button joins the four inputs into one
 * comma-separated "capacity" value and calls "ReportWeeklyStoreCapacity". It then opens
 * WeeklyCapacityUploadResultActivity with the reply text. Both requests show progress dialog 0 and
 * read the service token from AppHelper.cachedString.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeeklyCapacityUploadActivity extends  BaseActivity {
	private EditText week1Input;
	private EditText week2Input;
	private EditText week3Input;
	private EditText week4Input;
	
	private TextView week1Label;
	private TextView week2Label;
	private TextView week3Label;
	private TextView week4Label;
	
	/**
	 * Replaced with a fresh map before each request, so parameters from the status query never
	 * leak into the upload.
	 */
	private HashMap requestParams;
	/**
	 * Holds the reply rows from index 1 onward; both callbacks overwrite it.
	 */
	private List responseRows;
	
	/**
	 * Runs once from the end of onCreate and again whenever the result handler asks for a retry;
	 * each run builds a new request and a new callback.
	 */
	private void loadReportedStatus(){
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken",AppHelper.cachedString);
		// Requires the launching Intent to carry extras with a "dealercode" string.
		requestParams.put("dealerCode",this.getIntent().getExtras().getString("dealercode"));
		Log.i("result","serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result","start");
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				// Removes progress dialog 0, which was opened by the showDialog(0) call at the top
				// of this method.
				WeeklyCapacityUploadActivity.this.removeDialog(0);
			}
			
			@Override
			public void onResult(List rows) {
				responseRows = new ArrayList();
				// Row 0 of the reply is skipped; only the rows after it are kept.
				for(int i=1;i<rows.size();i++){
					responseRows.add(rows.get(i));
				}
				
				if (responseRows.size()>0){
					String status = (String)responseRows.get(0);
					// The first kept row is read as comma-separated flags, one per week in order;
					// "1" marks that week. For example "1,0,0,1" tags the labels for weeks 1 and
					// 4.
					String[] st = status.split(",");
					if (st[0].equals("1")){
						Log.i("result","capacityReported");
						// Appends the localized "uploaded" text in parentheses. The colour span
						// starts at the original label length, so only the suffix turns red: for a
						// 6-character label the span covers index 6 to the end.
						SpannableString span = new SpannableString(week1Label.getText()+"("+ getString(R.string.i18_uploaded) +")");
						span.setSpan(new ForegroundColorSpan(Color.RED), week1Label.getText().length(), span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						week1Label.setText(span);
					}
					if (st[1].equals("1")){
						Log.i("result","capacityReported");
						SpannableString span = new SpannableString(week2Label.getText()+"("+ getString(R.string.i18_uploaded) +")");
						span.setSpan(new ForegroundColorSpan(Color.RED), week2Label.getText().length(), span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						week2Label.setText(span);
					}
					if (st[2].equals("1")){
						Log.i("result","capacityReported");

						SpannableString span = new SpannableString(week3Label.getText()+"("+ getString(R.string.i18_uploaded) +")");
						span.setSpan(new ForegroundColorSpan(Color.RED), week3Label.getText().length(), span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						week3Label.setText(span);
					}
					if (st[3].equals("1")){
						Log.i("result","capacityReported");
						SpannableString span = new SpannableString(week4Label.getText()+"("+ getString(R.string.i18_uploaded) +")");
						span.setSpan(new ForegroundColorSpan(Color.RED), week4Label.getText().length(), span.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						week4Label.setText(span);
					}
				}
			}
			
			@Override
			public void onRetry() {
				// A retry reruns the whole query with freshly built parameters.
				loadReportedStatus();
			}
		};
		
		Handler mHandler = SoapClient.createResultHandler(this,callback,true);		
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle),"GetWeeklyStoreCapacityInfo",requestParams,mHandler);	

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_weeklycapacityupload);
	
		// The labels must be assigned before loadReportedStatus runs at the end of onCreate,
		// because its callback writes to them.
		week1Label = (TextView)this.findViewById(R.id.tvweek1);
		week2Label = (TextView)this.findViewById(R.id.tvweek2);
		week3Label = (TextView)this.findViewById(R.id.tvweek3);
		week4Label = (TextView)this.findViewById(R.id.tvweek4);
				
		week1Input = (EditText)this.findViewById(R.id.etweek1);
		week2Input = (EditText)this.findViewById(R.id.etweek2);
		week3Input = (EditText)this.findViewById(R.id.etweek3);
		week4Input = (EditText)this.findViewById(R.id.etweek4);
		
		Button okButton = (Button)findViewById(R.id.btn_ok);
		Button backButton = (Button)findViewById(R.id.btn_back);
		
		TextView title = (TextView)findViewById(R.id.tvtitle);
		Button retButton = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_week_capacity_upload));
		retButton.setVisibility(View.GONE);
		
		// When a field loses focus, this hides the soft keyboard using the field's window token.
		// The same handler is repeated for each of the four fields.
		week1Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false){
					week1Input.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(week1Input.getApplicationWindowToken(), 0);
				}
			}
			
		});
		week2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false){
					week2Input.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(week2Input.getApplicationWindowToken(), 0);
				}
			}
			
		});
		
		week3Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false){
					week3Input.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(week3Input.getApplicationWindowToken(), 0);
				}
			}
			
		});
		
		week4Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false){
					week4Input.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(week4Input.getApplicationWindowToken(), 0);
				}
			}
			
		});
		
		// Back only finishes this screen, without sending anything.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeeklyCapacityUploadActivity.this.finish();
				
			}
		});
		
		okButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same dialog id 0 as the status query, so onCreateDialog supplies the
				// same progress dialog.
				WeeklyCapacityUploadActivity.this.showDialog(0);
				
				requestParams = new HashMap();
				requestParams.put("serviceToken",AppHelper.cachedString);
				requestParams.put("dealerCode",WeeklyCapacityUploadActivity.this.getIntent().getExtras().getString("dealercode"));
				// Joins the four raw field texts with commas, keeping empty fields: inputs 10, 12,
				// empty and 8 give "10,12,,8".
				requestParams.put("capacity", week1Input.getText() + "," + week2Input.getText() + ","+week3Input.getText() + ","+week4Input.getText());
				Log.i("result","serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
				Log.i("result","start");
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						WeeklyCapacityUploadActivity.this.removeDialog(0);
					}
					
					@Override
					public void onResult(List rows) {
						// As in the status query, reply row 0 is dropped; if nothing follows it,
						// no result screen is opened.
						responseRows = new ArrayList();
						for(int i=1;i<rows.size();i++){
							responseRows.add(rows.get(i));
						}
						if (responseRows.size()==0){
							return;
						}
						String message = (String)responseRows.get(0);
						// Each comma becomes a line break, so "a,b" is shown on two lines on the
						// result screen.
						message = message.replace(",", "\n");

						// Sends the text under the key "resultString", which
						// WeeklyCapacityUploadResultActivity reads.
						Intent intent = new Intent(WeeklyCapacityUploadActivity.this,WeeklyCapacityUploadResultActivity.class);
						Bundle bd = new Bundle();
						bd.putString("resultString", message);
						intent.putExtras(bd);
						WeeklyCapacityUploadActivity.this.startActivity(intent);	
					}
					
					@Override
					public void onRetry() {
				
					}
				};
				// This handler is created with false, while the status query passes true.
				Handler mHandler = SoapClient.createResultHandler(WeeklyCapacityUploadActivity.this,callback,false);				
				SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle),"ReportWeeklyStoreCapacity",requestParams,mHandler);				
			}			
		});
		
		// Runs last so that every view field is already assigned when the reply arrives.
		loadReportedStatus();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets a new default progress dialog; removeDialog(0) discards it, so the
		// next showDialog(0) builds a fresh one.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
