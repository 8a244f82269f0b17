/*
 * Runs a one-shot stock serial-number query for the dealer code passed in the launching intent and
 * a wares name typed by the user, then shows the answer in InventorySnQueryResultActivity.
 * Pressing OK shows dialog 0 and calls QueryStockSN; the callback joins the returned entries into
 * one newline-separated string passed as the "resultString" extra. Back finishes the screen, and
 * the edit hides the keyboard when it loses focus.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.Iterator;
import java.util.List;

public class InventorySnQueryActivity extends BaseActivity {
	private Button backButton,okButton;
    private EditText typeEdit;
	private HashMap queryParams;
	private List serialList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.salesvolumeupload_salequery);
    	okButton = (Button)findViewById(R.id.btn_ok);
    	backButton = (Button)findViewById(R.id.btn_back);
    	typeEdit = (EditText)findViewById(R.id.et_type);
    	TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
    	Button btnLeft = (Button)findViewById(R.id.btnreturn);
    	
    	tvTitle.setText(getString(R.string.i18_stock_serial_num_query));
    	btnLeft.setVisibility(View.GONE);
		
    	okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查询串码
				showDialog(0);
		    	
		    	queryParams = new HashMap();
		    	queryParams.put("serviceToken", AppHelper.cachedString);
		    	// The launching intent must carry extras with "dealercode", since getExtras()
		    	// returns null when there are none; the typed text is sent as is, empty included.
		    	queryParams.put("dealerCode", getIntent().getExtras().getString("dealercode"));
		    	queryParams.put("waresName", typeEdit.getText().toString());
		    	
		    	Log.i("result", "start");
		    	
		    	final SoapClient.ResultCallback callback=new SoapClient.ResultCallback(){
					// Retry does nothing, so after a failed call the user has to press OK again.
					@Override
					public void onRetry() {

					}
					@Override
					public void onResult(java.util.List soapMsg) {
						serialList=new ArrayList();
						// Element 0 is skipped; each later element is one serial entry.
						for(int i=1; i<soapMsg.size(); i++){
							serialList.add(soapMsg.get(i));
						}
						
						String resultString="";
						// e.g. entries "S1" and "S2" give "S1\nS2\n" with a trailing newline; no
						// entries give an empty string.
						for(Iterator it=serialList.iterator();it.hasNext();){
							resultString+=(((String)it.next()))+"\n";
						}
						Intent intent=new Intent(InventorySnQueryActivity.this,InventorySnQueryResultActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("resultString", resultString);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					@Override
					public void onStart() {
						// 关闭进度条
						InventorySnQueryActivity.this.removeDialog(0);
					}
		    	};
		    	
		    	Handler resultHandler = SoapClient.createResultHandler(InventorySnQueryActivity.this, callback, false);                				
		    	SoapClient.callSoapAsync(getApplicationContext(), 
		                        		 getString(R.string.app_service_salehandle), 
		                        		 "QueryStockSN", 
		                        		 queryParams, resultHandler);       
		    	
			}
		});
    	
    	backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	// Losing focus hides the soft keyboard for the edit's window.
    	typeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					typeEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager) InventorySnQueryActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(typeEdit.getApplicationWindowToken(), 0);
				}
			}
		});
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
    	// Every id gets the same progress dialog, and removeDialog(0) discards it so the next OK
    	// builds a new one.
    	return AppHelper.createDefaultProgressDialog(this);
    }

}
