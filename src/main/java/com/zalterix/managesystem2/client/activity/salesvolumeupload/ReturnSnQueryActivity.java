/*
 * Runs a return serial number query by ware name for the dealer code passed in the launching
 * intent's "dealercode" extra. Pressing OK shows a progress dialog and sends the "QueryReturnSN"
 * SOAP call with the service token, that dealer code and the typed text. The reply rows are joined
 * into one newline-separated string. That string is handed to ReturnSnQueryResultActivity under
 * "resultString".
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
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

public class ReturnSnQueryActivity extends BaseActivity {

	private Button okButton;
	private Button backButton;
	private EditText typeEdit;
	private HashMap queryParams;
	private List resultList;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_salequery);
        okButton = (Button)findViewById(R.id.btn_ok);
        backButton = (Button)findViewById(R.id.btn_back);
        typeEdit = (EditText)findViewById(R.id.et_type);
        TextView title = (TextView) findViewById(R.id.tvtitle);
        Button btnReturn =  (Button) findViewById(R.id.btnreturn);
        title.setText(getString(R.string.i18_return_serial_num_query));
        btnReturn.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		// Dialog 0 is dismissed from the callback's onStart, not when the result arrives.
        		showDialog(0);
        		queryParams = new HashMap(); 
                queryParams.put("serviceToken", AppHelper.cachedString); 
				// Requires the launching intent to carry extras with "dealercode"; the value is
				// read again on every OK press.
				queryParams.put("dealerCode", getIntent().getExtras().getString("dealercode"));  
				// The current text is sent as typed, and an empty field is sent as "".
				queryParams.put("waresName", typeEdit.getText().toString());
				Log.i("result", "start");
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback(){
	           	     @Override
	       	         public void onStart(){
	           	    	removeDialog(0);
	       	         }
	       	         
	       	         @Override
	       	         public void onResult(List result){
	       	        	resultList = new ArrayList();
	       	        	 // As in the other return query screen, the first result element is
	       	        	 // skipped.
	       	        	 for(int i = 1; i<result.size(); i++){
	       	        		resultList.add(result.get(i));
	       	        	 }
	       	        	 String str = "";
	       	        	 // Every remaining element is cast to String and followed by a newline;
	       	        	 // rows "A" and "B" give "A\nB\n", and no rows give "" while the result
	       	        	 // screen still opens.
	       	        	 for(Iterator iterator = resultList.iterator();iterator.hasNext();){
	       	        		 str += ((String)iterator.next())+"\n";
	       	        	 }
	       	        	 Intent i = new Intent(ReturnSnQueryActivity.this, ReturnSnQueryResultActivity.class);
	       	        	 Bundle b = new Bundle();
	       	        	 b.putString("resultString", str);
	       	        	 i.putExtras(b);
	       	        	 startActivity(i);
	       	         }
	       	
	       	         @Override
	       	         public void onRetry(){	       	        	
	       	         }
				};
				Handler queryResultHandler = SoapClient.createResultHandler(ReturnSnQueryActivity.this, callback, false);
				SoapClient.callSoapAsync(
						ReturnSnQueryActivity.this.getApplicationContext(), 
						ReturnSnQueryActivity.this.getString(R.string.app_service_salehandle), 
						"QueryReturnSN", 
						queryParams, 
						queryResultHandler);
        	}           
        });
        
        backButton.setOnClickListener(new View.OnClickListener() {  	
        	@Override
        	public void onClick(View v) {
        		ReturnSnQueryActivity.this.finish();
        	}
        }); 
        
        // When the field loses focus, the soft keyboard is hidden using the field's window token.
        typeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
 			@Override
 			public void onFocusChange(View v, boolean hasFocus) {
 				if(!hasFocus){
 					typeEdit.clearFocus();				        				     
 					InputMethodManager imm = (InputMethodManager) ReturnSnQueryActivity.this.getSystemService(INPUT_METHOD_SERVICE);
 					imm.hideSoftInputFromWindow(typeEdit.getApplicationWindowToken(), 0);
 				}
 			}
 		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same default progress dialog.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
