/*
 * Lets a user type or scan serial numbers of returned goods and upload them, prefixed with the
 * dealer code from the launching intent, through the ReportSalesByRetailback SOAP call. onCreate
 * first reads a setting. When that setting is "1", it hands the dealer code to
 * ReturnUploadWithNotExistActivity and closes itself; otherwise it wires the buttons and the
 * serial field. Scanned barcodes arrive in onActivityResult and are appended to the field as a
 * comma list, while a text watcher strips every character other than ASCII letters, digits and
 * commas. The server's reply is passed as text to ReturnUploadResultActivity.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReturnUploadActivity extends BaseActivity {

	private Button btnOk,btnBack,btnClear,btnScan;
	private EditText snEditText;
	/**
	 * Rebuilt on every OK click; holds the token and sale content for that one SOAP request.
	 */
	private HashMap params;
	/**
	 * Reply elements after the first one, filled in onResult; element 0 of this list is the text
	 * that gets shown.
	 */
	private List resultList;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 with data is taken, and the request code is not checked, so any
		// returning activity that carries a "barcode" list is handled here.
		if(resultCode==0 && data!=null){
			Log.i("test", "activityResult");
			Bundle bundle=data.getExtras();
			List<String> resultList=bundle.getStringArrayList("barcode");
			String result="";
			// Each code gets a leading comma, so ["A1","B2"] gives ",A1,B2"; an empty list leaves
			// result empty and the method returns.
			for(String s:resultList){
				result=result+","+s;
			}
			if(result.equals("")) return;
			String nText;
			// With an empty field the leading comma is dropped (",A1,B2" becomes "A1,B2");
			// otherwise the comma separates new codes from the existing text, so "X" becomes
			// "X,A1,B2".
			if(snEditText.getText().toString().equals(""))
				nText=result.subSequence(1, result.length()).toString();
			else nText=result;
			snEditText.setText(snEditText.getText().toString()+nText);
			snEditText.setSelection(snEditText.length());
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		SharedPreferences settings=AppHelper.getSettings(this);
		String enableStrictSN=settings.getString("enablebacknoexistssn", "0");
		// The default "0" keeps this screen, and "1" switches to the variant that also sends a
		// ware id; the return after finish stops the view setup below, which would otherwise run
		// with no layout set.
		if(enableStrictSN.equals("1")){
			Intent intent=new Intent(this,ReturnUploadWithNotExistActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
			return;
		}
        setContentView(R.layout.salesvolumeupload_saleupload);
        btnOk=(Button)findViewById(R.id.btn_ok);
        btnBack=(Button)findViewById(R.id.btn_back);
        btnClear=(Button)findViewById(R.id.btn_clear);
        snEditText=(EditText)findViewById(R.id.et_sn);
        btnScan=(Button)findViewById(R.id.btn_scan);
        // The sale-upload layout is reused, so its type spinner, type label and return button are
        // hidden for returns.
        Spinner hyTypeSpinner=(Spinner)findViewById(R.id.spin_hytype);
        TextView hyTypeTextView=(TextView)findViewById(R.id.tv_hytype);
        TextView tvBar=(TextView)findViewById(R.id.tvtitle);
        Button btnReturn=(Button)findViewById(R.id.btnreturn);
        tvBar.setText(getString(R.string.i18_return_serial_num_upload));
        btnReturn.setVisibility(View.GONE);
        hyTypeTextView.setVisibility(View.GONE);
        hyTypeSpinner.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(snEditText.getText().toString())){
					Toast.makeText(getApplicationContext(),getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabling the button and showing dialog 0 block a second submission until
				// onStart undoes both.
				btnOk.setClickable(false);
				showDialog(0);
				params=new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				// Sends "dealercode:serials", for example "D01:A1,B2".
				params.put("saleContent", getIntent().getExtras().getString("dealercode")+":"+snEditText.getText());
				Log.i("result", "serviceToken set");
				Log.i("result", "start");	
				SoapClient.ResultCallback callback=new SoapClient.ResultCallback() {
					
					@Override
					public void onStart() {
						removeDialog(0);
						btnOk.setClickable(true);
					}
					
					@Override
					public void onRetry() {
						
					}
					
					@Override
					public void onResult(List list) {
						resultList=new ArrayList();
						// Index 0 of the reply is skipped, so the text at index 1 becomes
						// resultList.get(0).
						for(int i=1;i<list.size();i++){
							resultList.add(list.get(i));
						}			
						// A line break after each comma puts every serial in the reply on its own
						// line.
						String resultString=((String)resultList.get(0)).replace(",", ",\n");		
						Intent intent=new Intent(ReturnUploadActivity.this,ReturnUploadResultActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("resultString", resultString);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				};
				Handler handler=SoapClient.createResultHandler(ReturnUploadActivity.this, callback, false);
				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_salehandle),
						"ReportSalesByRetailback", params,handler);
			}
		});
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReturnUploadActivity.this.finish();
			}
		});
        
        btnClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				snEditText.setText("");
			}
		});
        
        snEditText.setOnFocusChangeListener(new OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					snEditText.clearFocus();
					InputMethodManager manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            manager.hideSoftInputFromWindow(snEditText.getApplicationWindowToken(), 0);
				}
			}
		});
        snEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("test", s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String nText=new String();
				boolean refleshText=false;
				// Keeps ASCII digits, letters and commas, turns a full-width comma into an ASCII
				// one, and drops anything else, so "ab，1-2" becomes "ab,12".
				for(char c: arg0.toString().toCharArray()){
					if((c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z')||(c==',')){
						nText+=c;
					}
					else if(c=='，'){
						refleshText=true;
						nText+=',';
					}
					else refleshText=true;
				}
				// setText fires this watcher again, but the cleaned text has nothing left to
				// change, so refleshText stays false and the second pass ends there.
				if(refleshText){
					snEditText.setText(nText);
					snEditText.setSelection(snEditText.length());
				}
			}
		});
        btnScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReturnUploadActivity.this,ScanBarCodeActivity.class);
				// Multiple-scan mode; the codes come back through onActivityResult with request
				// code 100.
				intent.putExtra("multiple", true);
				startActivityForResult(intent, 100);
			}
		});
    }
	
	
	/**
	 * Every dialog id yields the default progress dialog; removeDialog(0) discards it, so the next
	 * showDialog(0) builds a new one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
