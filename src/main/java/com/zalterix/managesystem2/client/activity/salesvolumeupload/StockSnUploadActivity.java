/*
 * Collects stock serial numbers, typed or scanned, and reports them for the dealer code passed in
 * the intent. The input field is filtered as it changes, and onActivityResult appends barcodes
 * from ScanBarCodeActivity as comma-separated text. Submit sends the text as sns to ReportStockSn,
 * showing progress dialog 0 and disabling the submit button until the reply starts. It then shows
 * the first reply entry after index 0 on StockSnUploadResultActivity, with a line break after each
 * comma.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockSnUploadActivity extends BaseActivity {
	private Button submitButton;
	private Button backButton;
	private Button clearButton;
	private Button scanButton;
	private EditText snInput;
	private HashMap queryParams;
	private List results;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only result code 0 with data is handled; the request code is not checked.
		 if(resultCode==0 && data!=null){
			Log.i("test", "activityResult");
			List<String> barcodeList=data.getExtras().getStringArrayList("barcode");
			String barcodeListStr="";
			// Every barcode is prefixed with a comma so it can follow existing text, and with an
			// empty field the leading comma is dropped: field "A1" plus [B2, C3] becomes
			// "A1,B2,C3", while an empty field gives "B2,C3".
			for (String item : barcodeList) {
				barcodeListStr=barcodeListStr+","+item;
			}
			// An empty barcode list leaves the field unchanged.
			if (barcodeListStr.equals("")) {
				return;
			} else {
				if (snInput.getText().toString().equals("")) {
					barcodeListStr=barcodeListStr.subSequence(1,barcodeListStr.length()).toString();
				}
			}
		    snInput.setText(snInput.getText().toString()+barcodeListStr);
			snInput.setSelection(snInput.length());
		 }
    }  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_saleupload);
		
		submitButton = (Button)findViewById(R.id.btn_ok);
		backButton = (Button)findViewById(R.id.btn_back);
		clearButton = (Button)findViewById(R.id.btn_clear);
		snInput = (EditText)findViewById(R.id.et_sn);
		scanButton = (Button)findViewById(R.id.btn_scan);
		
		Spinner spinner = (Spinner)findViewById(R.id.spin_hytype);
		TextView hyTypetextView = (TextView)findViewById(R.id.tv_hytype);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
		Button    btnBack= (Button)findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_stock_serial_num_upload));
		btnBack.setVisibility(View.GONE);
		hyTypetextView.setVisibility(View.GONE);
		spinner.setVisibility(View.GONE);
		
		submitButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(snInput.getText().toString())) {
					Toast.makeText(getApplicationContext(), getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_SHORT).show();
				} else {
					// Disabling the button blocks a second submission while the request is in
					// flight; onStart makes it clickable again.
					submitButton.setClickable(false);
					showDialog(0);
					queryParams = new HashMap();
					queryParams.put("serviceToken", AppHelper.cachedString);
					queryParams.put("sns", snInput.getText().toString());
					queryParams.put("dealerCode", getIntent().getExtras().getString("dealercode"));
					Log.i("result", "start");
					ResultCallback queryCallback = new ResultCallback() {
						@Override
						public void onStart() {
							removeDialog(0);
							submitButton.setClickable(true);
						}
						
						@Override
						public void onRetry() {
						}
						
						@Override
						public void onResult(List result) {
							results = new ArrayList<String>();
							// Element 0 of the reply is dropped, and only the first remaining
							// entry is shown.
							for (int i=1;i<result.size();i++) {
								results.add(result.get(i));									
							}
							// Replacing "," with ",\n" puts each reported item on its own line, so
							// "S1,S2" becomes "S1," and "S2" on two lines.
							String resultString = ((String)results.get(0)).replace(",", ",\n");
							Intent intent = new Intent(StockSnUploadActivity.this, StockSnUploadResultActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("resultString", resultString);
							intent.putExtras(bundle);
				    		startActivity(intent);
						}
					};
					Handler handler = SoapClient.createResultHandler(StockSnUploadActivity.this, queryCallback, false);
					SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "ReportStockSn", queryParams, handler);
				}
			}
			
		});
		
		backButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		clearButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				snInput.setText("");
			}
		});
		
		//光标焦点变化监听事件，编辑栏失去焦点时软键盘隐藏
		snInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					snInput.clearFocus();
					InputMethodManager imm = 
								(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(snInput.getApplicationWindowToken(), 0);
				}
			}
		});
		
		//编辑栏输入监听事件，剔除特殊字符，逗号转成英文逗号
		snInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("test", s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			//中文逗号变英文逗号，去除除了数字，字母和英文逗号外的所有字符
			@Override
			public void afterTextChanged(Editable editable) {
				// setText below fires this watcher again, but the second pass finds only allowed
				// characters, leaves hasModified false and stops. For example, "ab，12-3" becomes
				// "ab,123", and the cursor is then put at the end.
				char str[];
				char space=',';
				char cma='，';
				String newString = new String();
				str=editable.toString().toCharArray();
				boolean hasModified=false;
				for (char token : str) {
					if ((token>='0'&&token<='9')||(token>='a'&&token<='z')||(token>='A'&&token<='Z')||(token==space)) {
						newString+=token;
						continue;
					}
					if (token==cma) {
						hasModified=true;
						newString+=space;
						continue;
					}
					hasModified=true;
				}
				if (hasModified) {
					snInput.setText(newString);
					snInput.setSelection(snInput.length());
				}
			}
		});
		
		//扫条码码处理
		scanButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(StockSnUploadActivity.this,ScanBarCodeActivity.class);
				intent.putExtra("multiple", true);
				// The scanner's answer is read back in onActivityResult from the barcode
				// string-list extra.
				startActivityForResult(intent, 100);
			}
			
		});
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same default progress dialog, with no callback attached.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
