/*
 * Variant of the return serial-number upload that also sends a ware id; ReturnUploadActivity opens
 * it when the "enablebacknoexistssn" setting is "1". On creation it wires the views, then fetches
 * the wares list through GetWaresList and turns each "name,id" entry into an autocomplete
 * suggestion and a name-to-id map entry. On OK, a typed ware name must match a loaded name, and
 * its id is sent with the dealer code and serial through ReportSalesByRetailback. The reply opens
 * ReturnUploadResultActivity. Scanning and typing accept a single serial made only of ASCII
 * letters and digits.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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

public class ReturnUploadWithNotExistActivity extends BaseActivity {

	private Button btnOk,btnBack,btnScan;
	private AutoCompleteTextView waresNameView;
	private EditText snEditText;
	private HashMap params;
	/**
	 * Holds the wares reply first, then is overwritten by the upload reply; waresIdMap keeps the
	 * loaded names after that.
	 */
	private List waresList;
	/**
	 * Maps each ware name to its id; filled by loadWaresList and read on OK.
	 */
	HashMap waresIdMap;
	
	/**
	 * Shows dialog 0 until onStart clears it, and calls itself again from onRetry, so each retry
	 * sends a fresh request with a new params map.
	 */
	private void loadWaresList(){
		showDialog(0);
		params=new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("withAccessory", "false");
		Handler handler=SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				ReturnUploadWithNotExistActivity.this.loadWaresList();
			}

			@Override
			public void onResult(List list) {
				waresList=new ArrayList();
				for(int i=1;i<list.size();i++){
					waresList.add(list.get(i));
				}
				// Element 1 of the reply is a ";"-separated list of "name,id" pairs, so
				// "Alpha,11;Beta,22;" gives the names Alpha and Beta and the map Alpha→11,
				// Beta→22; empty pieces, such as the one after a trailing ";", are skipped.
				String[] waresStr=((String) waresList.get(0)).split(";");
				waresIdMap = new HashMap();
				List<String> waresNameList=new ArrayList<String>();
				for (int i = 0; i < waresStr.length; i++) {
					if(!waresStr[i].equals("")){
						waresNameList.add(waresStr[i].split(",")[0]);
						// A repeated name keeps its last id in the map but appears twice in the
						// suggestion list.
						waresIdMap.put(waresStr[i].split(",")[0], waresStr[i].split(",")[1]);
					}
				}
				ArrayAdapter<String> waresAdapter=new ArrayAdapter<String>(ReturnUploadWithNotExistActivity.this, android.R.layout.simple_spinner_item, waresNameList);
				waresNameView.setAdapter(waresAdapter);
				// Suggestions appear after one typed character.
				waresNameView.setThreshold(1);
			}

			@Override
			public void onBack() {
				ReturnUploadWithNotExistActivity.this.finish();
			}
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle),
				"GetWaresList", params, handler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==0 && data!=null){
			Log.i("test", "activityResult");
			Bundle bundle=data.getExtras();
			List<String> resultList=bundle.getStringArrayList("barcode");
			String result="";
			// Each pass assigns the first element, so only the first barcode is used; an empty
			// list leaves result empty and the field unchanged.
			for(int i=0;i<resultList.size();i++){
				result=resultList.get(0);
			}
			if(result.equals("")) return;
			// Unlike the multi-serial screen, a scan replaces the field instead of appending to
			// it.
			snEditText.setText(result);
			snEditText.setSelection(snEditText.length());
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.salesvolumeupload_returnupload);
        btnOk=(Button)findViewById(R.id.btn_ok);
        btnBack=(Button)findViewById(R.id.btn_back);
        snEditText=(EditText)findViewById(R.id.et_sn);
        btnScan=(Button)findViewById(R.id.btn_scan);
        waresNameView=(AutoCompleteTextView)findViewById(R.id.actv_waresname);
        TextView tvBar=(TextView)findViewById(R.id.tvtitle);
        Button btnReturn=(Button)findViewById(R.id.btnreturn);
        tvBar.setText(getString(R.string.i18_return_serial_num_upload));
        btnReturn.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String waremodel = "";
				// An empty ware name is allowed and sends an empty waresid; a non-empty name must
				// exactly match a loaded one, or a toast appears and nothing is sent.
				if (!waresNameView.getText().toString().equals("")) {
                	if (!waresIdMap.containsKey(waresNameView.getText().toString())) {
                		Toast.makeText(ReturnUploadWithNotExistActivity.this, R.string.i18_models_error, Toast.LENGTH_SHORT).show();
                		return;
					}
                	else {
                		waremodel = (String) waresIdMap.get(waresNameView.getText().toString());
					}
				}
				showDialog(0);
				params=new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				// Same "dealercode:serial" content as ReturnUploadActivity, for example
				// "D01:AB12", plus the ware id.
				params.put("saleContent", getIntent().getExtras().getString("dealercode")+":"+snEditText.getText());
				params.put("waresid", waremodel);
				Log.i("result", "serviceToken set");
				Log.i("result", "start");	
				SoapClient.ResultCallback callback=new SoapClient.ResultCallback() {
					
					@Override
					public void onStart() {
						// Only the progress dialog is cleared; this screen does not disable the OK
						// button while the request runs.
						removeDialog(0);
					}
					
					@Override
					public void onRetry() {
						
					}
					
					@Override
					public void onResult(List list) {
						waresList=new ArrayList();
						for(int i=1;i<list.size();i++){
							waresList.add(list.get(i));
						}			
						// Same reply handling as ReturnUploadActivity: element 1 becomes the text,
						// with a line break after each comma.
						String resultString=((String)waresList.get(0)).replace(",", ",\n");		
						Intent intent=new Intent(ReturnUploadWithNotExistActivity.this,ReturnUploadResultActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("resultString", resultString);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				};
				Handler handler=SoapClient.createResultHandler(ReturnUploadWithNotExistActivity.this, callback, false);
				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_salehandle),
						"ReportSalesByRetailback", params,handler);
			}
		});
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReturnUploadWithNotExistActivity.this.finish();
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
				// Commas are dropped too, so the field holds one serial: "AB-12," becomes "AB12".
				// The second call from setText finds nothing to strip and stops.
				for(char c: arg0.toString().toCharArray()){
					if((c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z')){
						nText+=c;
					}
					else refleshText=true;
				}
				if(refleshText){
					snEditText.setText(nText);
					snEditText.setSelection(snEditText.length());
				}
			}
		});
        btnScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ReturnUploadWithNotExistActivity.this,ScanBarCodeActivity.class);
				// Single-scan mode, matching the one-serial field.
				intent.putExtra("multiple", false);
				startActivityForResult(intent, 100);
			}
		});
        // Runs last so that waresNameView is bound before onResult sets its adapter.
        loadWaresList();
    }
	
	
	/**
	 * Every id gets the default progress dialog, shown for both the wares load and the upload.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
