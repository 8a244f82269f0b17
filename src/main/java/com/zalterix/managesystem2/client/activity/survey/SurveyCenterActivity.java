/*
 * Lists surveys not yet answered and opens the one the user taps. onResume either runs a one-time
 * login from the "username" and "userpwd" extras, handled by LoginResultHandler, or loads the list
 * directly. loadSurveyList calls "getUnSurveyList" and splits each reply row into an id and a
 * label. It shows the labels plus a trailing refresh entry, and hands clicks to
 * SurveyItemClickListener. That listener reads the package-visible surveyItems field and maps a
 * list position back to a survey id.
 */
package com.zalterix.managesystem2.client.activity.survey;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyCenterActivity extends BaseActivity {
	private Button exitButton;
	private CornerListView surveyListView;
	/**
	 * Starts true and is cleared after the first login attempt, so returning to this screen just
	 * reloads the list.
	 */
	private boolean autoLoginPending = true;
	private HashMap requestParams;
	
	/**
	 * Holds one String[] {id, label} per survey, in the same order as the shown labels;
	 * SurveyItemClickListener indexes it by list position.
	 */
	List surveyItems; 
	
	final void loadSurveyList(){
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken",AppHelper.cachedString);
		Log.i("result","serviceToken:" + (AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result","start");
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				SurveyCenterActivity.this.removeDialog(0);
			}
			
			@Override
			public void onResult(List list) {
				// Cleared before refilling, so indexes stay aligned with the newly built label
				// list.
				surveyItems.clear();
				for (int i=1; i<list.size(); i++) {
					// Row 0 is skipped. Row "12,Quiz A" becomes {"12","Quiz A"}, and a row
					// "12,A,B" keeps only "A" as its label.
					surveyItems.add(new String[] {
							list.get(i).toString().split(",")[0],
							list.get(i).toString().split(",")[1]});
				}
				
				final ArrayList labels = new ArrayList();
				for (int i=0; i<surveyItems.size(); i++) {
					labels.add(((String[])surveyItems.get(i))[1]);
				}
				Log.i("test","size:" + labels.size());
				// The refresh entry is always last; SurveyItemClickListener treats position
				// labels.size() - 1 as refresh.
				labels.add(getString(R.string.i18_refresh));
				
				StringListAdapter adapter = new StringListAdapter(SurveyCenterActivity.this, labels);
				surveyListView.setAdapter(adapter);
				
				surveyListView.setOnItemClickListener(new SurveyItemClickListener(SurveyCenterActivity.this, labels));
			}
			
			@Override
			public void onRetry() {
				// A retry repeats the same query with the currently cached token.
				SurveyCenterActivity.this.loadSurveyList();
			}
		};
		
		Handler mHandler = SoapClient.createResultHandler(this,callback,true);				
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_message),"getUnSurveyList",requestParams,mHandler);			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.survey_center);
		surveyListView = (CornerListView)findViewById(R.id.cornerListView);
		

		Log.i("test", "globalvariable:" + (AppHelper.cachedString == null ? "null" : "***"));
		exitButton = (Button)findViewById(R.id.btn_exit);

		TextView title = (TextView)findViewById(R.id.tvtitle);
		Button retButton = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_online_test));
		retButton.setVisibility(View.GONE);
		
		// Must exist before onResume's first loadSurveyList, which clears it.
		surveyItems = new ArrayList();

		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SurveyCenterActivity.this.finish();
				
			}
		});
		
		// Until a load succeeds the list holds only a reload entry, and any tap on it calls
		// loadSurveyList.
		ArrayList labels = new ArrayList();
		labels.add(getString(R.string.i18_reload));
		
		StringListAdapter adapter = new StringListAdapter(this, labels);
		surveyListView.setAdapter(adapter);
		
		surveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
				loadSurveyList();
				
			}
		});
		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	 	Dialog d = AppHelper.createDefaultProgressDialog(this);
	 	// Cancelable, so the user can dismiss the progress dialog while a request is pending.
	 	d.setCancelable(true);
		return d;
	}
	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
	
		
		String u="",p="";
		if (extras!=null) {
			u = extras.getString("username", "");
			p = extras.getString("userpwd", "");
		}
			
		// Auto-login happens only when both credentials are non-empty and no attempt has been made
		// yet; otherwise the list loads with the cached token.
		if (u.equals("") || p.equals("") || !autoLoginPending) {
			loadSurveyList();
		} else {
			showDialog(0);
			getSystemService(TELEPHONY_SERVICE);
			requestParams = AppHelper.buildLoginParams(this, u, p);
			
			Log.i("result","start");
			LoginResultHandler mHandler = new LoginResultHandler(this);		
			SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle),"Login",requestParams,mHandler);
			
			// Cleared right after the call is queued, before its reply, so an onResume during the
			// login does not start a second one.
			autoLoginPending = false;
		}
	}
}
