/*
 * Looks up a member by phone number or card number for the dealer chosen earlier, then opens
 * MemberinfoAppendWebActivity with the dealer code, member code and ware names. onCreate sets up
 * the query-type spinner and buttons, then calls loadWareNames. That call stores the first data
 * row of the reply in warenames, and the OK button refuses to act until it is non-empty. A phone
 * query goes through the member service to resolve a member code first; a card query passes the
 * typed text on directly. The results field is reused by both service replies.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MemberinfoAppendActivity extends BaseActivity {
	private Button okButton;
	private Button backButton;
	private EditText queryField;
	private Spinner queryTypeSpinner;
	
	/**
	 * Ware-name string; OK is blocked until it is loaded and non-empty.
	 */
	private String warenames;
	
	private HashMap params;
	/**
	 * Reply rows from the most recent call, with element 0 of the reply dropped.
	 */
	private List results;

	private void loadWareNames() {
		//添加progress dialog
		showDialog(0);
		
		//构造参数
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");

		//构造callback
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			public void onRetry() {
				loadWareNames();
			}
			
			// Because index 0 is skipped, results.get(0) here is element 1 of the reply.
			public void onResult(List result) {
				//保存list中内容
			    results = new ArrayList();
			    for(int i = 1; i < result.size(); i++) {
			    	results.add(result.get(i));
			    }
			    warenames = (String)results.get(0);
			}
			
			public void onStart() {
				//移除progress dialog
				removeDialog(0);
			}
			
			// Backing out of the load closes the screen, since queries cannot run without ware
			// names.
			public void onBack() {
				finish();
			}
	    };
		
		Handler resultHandler = SoapClient.createResultHandler(this, callback, true);

	    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", params, resultHandler);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.store_cardquery);
		
		okButton = (Button)findViewById(R.id.btn_ok);
		backButton = (Button)findViewById(R.id.btn_back);
		queryField = (EditText)findViewById(R.id.et_query);
		queryTypeSpinner = (Spinner)findViewById(R.id.spin_query);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle); 
		Button btnReturn = (Button)findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_memberinfo));
        btnReturn.setVisibility(View.GONE);
        
        // Spinner position 0 means a phone query; position 1 means a member-card query.
        String[] options = new String[] {
			 getString(R.string.i18_phone), getString(R.string.i18_membercard)
		};
		ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList(Arrays.asList(options)));
        optionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
        queryTypeSpinner.setAdapter(optionAdapter); 
        
        //设置按钮监听器
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	if(warenames != null && !warenames.equals("")) {
            		if(queryTypeSpinner.getSelectedItemPosition() == 0) {
        				final String phone = queryField.getText().toString().trim();
        				// An empty phone number (after trimming) does nothing and makes no call.
        				if(phone.equals("")) return;
        				//添加progress dialog
        				showDialog(0);
        				
        				//构造参数
        				params = new HashMap();
        				params.put("serviceToken", AppHelper.cachedString);
        				params.put("phone", phone);

        				//构造callback
        				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
        					public void onResult(List result) {
        						//循环展示list中内容
        					    results = new ArrayList();
        					    for(int i = 1; i < result.size(); i++) {
        					    	results.add(result.get(i));
        					    }
        					    
        					    // This is final so the dialog's "new" button can fill it and start
        					    // the screen later.
        					    final Bundle extras = new Bundle();
        					    // An empty first row is treated as a failed lookup, and the user
        					    // is asked to retry.
        					    if(((String)results.get(0)).equals("")) {
        					    	Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.i18_please_retry), Toast.LENGTH_SHORT);
        					    	toast.show();
        					    }
        					    else if(((String)results.get(0)).equals("nophone")) {
        					    	AlertDialog.Builder builder = new AlertDialog.Builder(MemberinfoAppendActivity.this);
        					    	builder.setMessage(getString(R.string.i18_phone_number_no_member_whether_new_one))
        							       .setNegativeButton(getString(R.string.i18_cancel), new DialogInterface.OnClickListener() {
        							           public void onClick(DialogInterface dialog, int id) {
        							        	    return;
        							           }
        							       })
        							       .setPositiveButton(getString(R.string.i18_new), new DialogInterface.OnClickListener() {
        							           public void onClick(DialogInterface dialog, int id) {
        							        	  Intent intent = new Intent(MemberinfoAppendActivity.this, MemberinfoAppendWebActivity.class);  
        					    		    	  extras.putString("dealercode", getIntent().getExtras().getString("dealercode"));
        					    		    	  // A new member has no code yet, so an empty
        					    		    	  // membercode is sent along with the phone.
        					    		    	  extras.putString("membercode", "");
        					    		    	  extras.putString("phone", phone);
        					    		    	  extras.putString("warenames",warenames); 
        					    				  intent.putExtras(extras);
        					    				  startActivity(intent);
        							           }
        							       });
        					    	builder.create().show();
        					    }
        					    else {
        					    	// Any other first row is taken as the member code.
        					    	Intent intent = new Intent(MemberinfoAppendActivity.this, MemberinfoAppendWebActivity.class);  
			    		    	    // The dealer code comes from this activity's intent, which
			    		    	    // DealerListActivity filled.
			    		    	    extras.putString("dealercode", getIntent().getExtras().getString("dealercode"));
			    		    	    extras.putString("membercode", (String)results.get(0));
			    		    	    extras.putString("warenames", warenames); 
			    				    intent.putExtras(extras);
			    				    startActivity(intent);
        					    }
        					}
        					
        					public void onStart() {
        						//移除progress dialog
        						removeDialog(0);
        					}
        					
        					// Backing out of the phone lookup leaves this screen open.
        					public void onBack() {}
        			    };
        				
        				// The third argument is false here, but true for the load call above.
        				Handler resultHandler = SoapClient.createResultHandler(MemberinfoAppendActivity.this, callback, false);

        			    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_member), "GetMembercodeByPhone", params, resultHandler);
        			}
        			else {
        				// Card query: the trimmed text is used as the member code, with no service
        				// lookup.
        				Intent intent = new Intent(MemberinfoAppendActivity.this, MemberinfoAppendWebActivity.class);  
        				Bundle extras = new Bundle();
			    		extras.putString("dealercode", getIntent().getExtras().getString("dealercode"));
			    		extras.putString("membercode", queryField.getText().toString().trim());
			    		extras.putString("warenames", warenames); 
			    		intent.putExtras(extras);
			    		startActivity(intent);
        			}
            	}
            	else {
            		// Shown when the ware names failed to load or came back empty.
            		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.i18_load_fail_return_retry), Toast.LENGTH_SHORT);
            		toast.show();
            	}

			}
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				finish();
			}
        });
        
        queryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点，隐藏键盘
				if(hasFocus == false) {
					queryField.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(queryField.getApplicationWindowToken(), 0);
				}
			}
		});
        
        loadWareNames();
    }
    
    /**
     * Every id gets a non-cancelable progress dialog; id 0 is the only one used.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this); 
		dialog.setCancelable(false);
		return dialog;
	}
}
