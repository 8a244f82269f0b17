/*
 * Collects a ware name, asks the sale-handle SOAP service's QueryStockCount operation for this
 * dealer's stock count, and shows the answer on a separate result screen. A confirm tap shows
 * progress dialog 0 and builds the parameter map from the cached service token, the "dealercode"
 * extra and the typed text. It then starts an async call that reports through a handler wrapping
 * the callback. onResult drops the first returned entry, joins the rest into one
 * newline-terminated string and passes it to InventoryQuantityQueryResultActivity as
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

public class InventoryQuantityQueryActivity extends BaseActivity {
	
	private Button confirmButton;
	private Button backButton;
	private EditText wareNameEdit;
	/**
	 * Result lines from the latest query without the first server entry; replaced by a new list on
	 * every result.
	 */
	private List resultList;
	/**
	 * Parameters of the latest request; a new map is built on each confirm tap.
	 */
	private HashMap queryParams;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_salequery);
        
        confirmButton = (Button)findViewById(R.id.btn_ok);
		backButton = (Button)findViewById(R.id.btn_back);
		wareNameEdit = (EditText)findViewById(R.id.et_type);

        final TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
        final Button btnreturn = (Button) findViewById(R.id.btnreturn);
        tvtitle.setText(getString(R.string.i18_stock_count_query));
        // The header return button is hidden; the layout's own back button closes this screen
        // instead.
        btnreturn.setVisibility(View.GONE);
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// The first showDialog(0) builds the dialog through onCreateDialog below.
				showDialog(0);
            	
        		// An empty field is sent as an empty string, not left out, and getExtras() must be
        		// non-null here or the tap throws.
        		queryParams = new HashMap();
                queryParams.put("serviceToken", AppHelper.cachedString);
                queryParams.put("dealerCode", getIntent().getExtras().getString("dealercode"));
                queryParams.put("waresName", wareNameEdit.getText().toString());
        		
                Log.i("result", "serviceToken:[hidden]");
                Log.i("result", "start");
                
        		SoapClient.ResultCallback resultCallback = new SoapClient.ResultCallback() {
        			
        			// removeDialog dismisses and discards dialog 0, so the next showDialog(0)
        			// builds a fresh one through onCreateDialog.
        			@Override
        			public void onStart() {
        				removeDialog(0);
        			}
        			
        			// No action is taken on retry.
        			@Override
        			public void onRetry() {
        			}
        			
        			// The parameter shadows the field of the same name, so the field is reached
        			// through the qualified InventoryQuantityQueryActivity.this.
        			@Override
        			public void onResult(List resultList) {
        				
        				// the first entry is skipped, the rest are the result lines
        				InventoryQuantityQueryActivity.this.resultList = new ArrayList();
        				// Starting at 1 skips index 0: a response of ["h","A 3","B 5"] keeps "A 3"
        				// and "B 5", while a list of size 0 or 1 leaves the field empty.
        				for(int i=1;i<resultList.size();i++){
        					InventoryQuantityQueryActivity.this.resultList.add(resultList.get(i));
        				}
        				
        				// For the example above the loop builds "A 3\nB 5\n", with every line
        				// including the last ending in a newline; an empty list sends "".
        				String resultString = "";
        				Iterator iterator = InventoryQuantityQueryActivity.this.resultList.iterator();
        				while (iterator.hasNext()) {
        					resultString += ((String)iterator.next()) + "\n";
						}
        				
                        Intent intent = new Intent(InventoryQuantityQueryActivity.this, InventoryQuantityQueryResultActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("resultString", resultString);
                        intent.putExtras(bundle);
                        startActivity(intent);
        			}
        		};
        		
        		// The handler built from resultCallback is what callSoapAsync receives, so the
        		// callback methods above are reached only through it.
        		final Handler handler = SoapClient.createResultHandler(InventoryQuantityQueryActivity.this, resultCallback, false);
        		
                // The application context is passed rather than the activity, and the service name
                // comes from the app_service_salehandle string resource.
                SoapClient.callSoapAsync(InventoryQuantityQueryActivity.this.getApplicationContext(), 
                					     InventoryQuantityQueryActivity.this.getString(R.string.app_service_salehandle), 
                					     "QueryStockCount", 
                					     queryParams, 
                					     handler);
            }
        });
        
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	InventoryQuantityQueryActivity.this.finish();
            }
        });
        
        // When the field loses focus, the soft keyboard is hidden using the field's window token.
        wareNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					wareNameEdit.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(wareNameEdit.getApplicationWindowToken(),0);
				}
			}
		});
	}

	/**
	 * Every dialog id returns the same default progress dialog; this class only ever requests id
	 * 0.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        return AppHelper.createDefaultProgressDialog(this);
    }
		
}
