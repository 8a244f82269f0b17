/*
 * Shows the current month's sales volume, as plain text, for the dealer code passed in the
 * starting intent. onCreate reads the "isemployee" extra to choose the title and, through
 * loadSalesVolume, the SOAP method, then starts the request. The callback joins the reply lines
 * into resultText. Progress dialog 0 is shown before each request and removed when the callback's
 * onStart runs.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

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
import java.util.Iterator;
import java.util.List;

public class SalesVolumeQueryResultActivity extends BaseActivity {
	
	/**
	 * Read from the intent in onCreate before loadSalesVolume uses it to pick the method.
	 */
	private boolean isEmployee;
	private Button backButton;
	private List resultLines;
	private FreeCopyTextView resultText;
	private HashMap params;
	
	private void loadSalesVolume() {
		SalesVolumeQueryResultActivity.this.showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// getExtras is dereferenced directly, so the starting intent must carry extras.
		params.put("dealerCode", SalesVolumeQueryResultActivity.this.getIntent().getExtras().getString("dealercode"));
		
		// Logs only whether a token is present, not the token itself.
		Log.i("result", "serviceToken set:"+(AppHelper.cachedString != null));
		Log.i("result", "start");
		
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback(){
			@Override
			public void onResult(List result) {
				// Element 0 of the reply is dropped and every later element becomes one line;
				// lines "a" and "b" give "a\nb\n", and a one-element reply leaves the text empty.
				resultLines = new ArrayList();
				for (int i = 1; i < result.size(); i++)
					resultLines.add(result.get(i));
				
				String resultString = "";
				for (Iterator it = resultLines.iterator(); it.hasNext();)
					resultString += (String) it.next() + "\n";
				
				resultText.setText(resultString);
			}

			@Override
			public void onRetry() {
				// Retry shows dialog 0 again; onStart removes it.
				loadSalesVolume();
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}
			
		}, true);
		
		String method;
		if (isEmployee)
			method = "QueryMonthSalesVolumeOfEmployee";
		else
			method = "QueryMonthSalesVolume";
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), method, params, handler);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_result);
        backButton = (Button)findViewById(R.id.btn_back);
        resultText = (FreeCopyTextView)findViewById(R.id.tv_result);
        
        TextView tvTitle=(TextView)findViewById(R.id.tvtitle);
		Button btnReturn=(Button)findViewById(R.id.btnreturn);
        
        // 是否是店员的销量
        isEmployee = getIntent().getExtras().getBoolean("isemployee");
        tvTitle.setText(getString(R.string.i18_current_month_store_sale_volume_query));
		btnReturn.setVisibility(Button.GONE);
        
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		
        if (isEmployee)
        	tvTitle.setText(getString(R.string.i18_current_month_employee_sale_volume_query));
        
        // Runs last, after isEmployee is set, because the request method depends on it.
        loadSalesVolume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; dialog 0 is the only one shown here.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
