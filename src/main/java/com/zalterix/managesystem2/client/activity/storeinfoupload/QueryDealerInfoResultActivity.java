/*
 * Fetches one dealer's details by the dealer code passed in the intent extras and shows them as
 * copyable text. The back button closes the screen. A GetDealerInfo SOAP call runs while a
 * progress dialog is shown, and the result callback turns the first data line into one field per
 * line.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryDealerInfoResultActivity extends BaseActivity {
	private HashMap requestParams;
	private Button backButton;
	private FreeCopyTextView resultView;
	private List resultLines;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_result);
		backButton=(Button) findViewById(R.id.btn_back);
		resultView=(FreeCopyTextView) findViewById(R.id.tv_result);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button title_return = (Button) findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_query_storeinfo));
		title_return.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QueryDealerInfoResultActivity.this.finish();
			}
		});
		
		loadDealerInfo();
	}
	
	
	
	private void loadDealerInfo() {
		showDialog(0);		
		requestParams = new HashMap();
    	requestParams.put("serviceToken", AppHelper.cachedString);
    	// Reads the "dealercode" string from the intent extras that started this activity.
    	requestParams.put("dealerCode", getIntent().getExtras().getString("dealercode"));
		Log.i("result", "start");
    	Handler dealerHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				QueryDealerInfoResultActivity.this.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				resultLines = new ArrayList();
				// Skips element 0 of the result; only later elements are treated as data lines.
				for (int i = 1; i < result.size(); i++) {
					resultLines.add(result.get(i));
				}

				// Uses only the first data line, putting each comma-separated field on its own
				// line: "A,B,C" becomes "A\nB\nC". With no data lines the view is cleared to "".
				String resultText =resultLines.size()>0?((String) resultLines.get(0)).replace(",", "\n"):"";
				   
				resultView.setText(resultText);
			}

			@Override
			public void onRetry() {
				// Retry reruns the whole request, including showing the dialog again.
				loadDealerInfo();
			}
    	}, true);
    	
    	SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetDealerInfo", requestParams, dealerHandler);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
				
}
