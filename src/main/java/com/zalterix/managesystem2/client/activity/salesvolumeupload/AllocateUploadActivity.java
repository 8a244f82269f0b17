/*
 * Collects serial numbers for a transfer sale, sends them to the sale-handling SOAP service and
 * opens AllocateUploadActivity's result screen with the reply. Serials reach the field in two
 * ways. Typed text is filtered by a TextWatcher down to letters, digits and commas. Barcodes from
 * ScanBarCodeActivity in multiple mode are appended comma-separated by onActivityResult. The OK
 * handler builds a "DB"-prefixed saleContent from the "dealercode" extra and the field, disables
 * itself, shows progress dialog 0 and calls ReportSalesByDB asynchronously. The callback's onStart
 * removes that dialog and re-enables OK.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllocateUploadActivity extends BaseActivity {

	private Button okButton;
	private Button backButton;
	private EditText snEdit;
	private Button clearButton;
	private HashMap params;
	/**
	 * Reply values with the first element dropped; rebuilt by each onResult.
	 */
	private List resultList;
	private Button scanButton;
	// onActivityResult方法，requestCode是请求码，resultCode是结果码， Intent是调用该方法前调用方想要传递的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only result code 0 is handled and the request code is not checked; any other result is
		// ignored.
		switch (resultCode) {
		case 0:
			Log.i("test", "activityResult");
			if (data == null) {
				return;
			}
			List<String> scanbarcodeList = data.getExtras().getStringArrayList("barcode");
			String scanresult = "";
			// Each barcode gets a leading comma, so [A1, B2] gives ",A1,B2".
			for(String aa : scanbarcodeList)
				scanresult =scanresult +","+aa;
			if (scanresult.equals(""))
			{
				return;
			}
			// With an empty field the leading comma is dropped, giving "A1,B2"; otherwise it
			// separates old and new text, so "X9" becomes "X9,A1,B2".
			if (snEdit.getText().toString().equals("")) {
				scanresult = scanresult.subSequence(1, scanresult.length()).toString();
			}
			snEdit.setText(snEdit.getText().toString() + scanresult);
			// Cursor moves to the end so further typing appends after the scanned values.
			snEdit.setSelection(snEdit.length());
			break;
			

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_saleupload);
		okButton = (Button) findViewById(R.id.btn_ok);
		backButton = (Button) findViewById(R.id.btn_back);
		clearButton = (Button) findViewById(R.id.btn_clear);
		snEdit = (EditText) findViewById(R.id.et_sn);
		scanButton = (Button) findViewById(R.id.btn_scan);

		Spinner mySpiner = (Spinner) findViewById(R.id.spin_hytype);
		TextView hytypeTV = (TextView) findViewById(R.id.tv_hytype);

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_transfer_sales));
		btnreturn.setVisibility(View.GONE);
		hytypeTV.setVisibility(View.GONE);
		mySpiner.setVisibility(View.GONE);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(snEdit.getText().toString())) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.i18_serial_num_cannot_null), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// OK stays unclickable until the callback's onStart runs, so a second press cannot
				// start another call in the meantime.
				okButton.setClickable(false);
				showDialog(0);
				params = new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				// Example: dealercode "D01" and field "A1,B2" give "DBD01:A1,B2". The starting
				// intent must carry extras, or getExtras() returns null and this line throws.
				params.put("saleContent", "DB"+getIntent().getExtras().getString("dealercode") + ":"+ snEdit.getText());
				Log.i("result", "start");
				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						// Id 0 matches the showDialog(0) call made before the request.
						removeDialog(0);
						okButton.setClickable(true);

					}

					@Override
					public void onResult(List result) {
						
						resultList = new ArrayList();
						// Index 0 of the reply is skipped, so the text shown is result.get(1) and
						// the reply needs at least two elements.
						for (int i =1 ; i< result.size();i++)
							resultList.add(result.get(i));
						

						// A line break follows each comma so the result screen shows one entry per
						// line, e.g. "a,b" becomes "a,\nb".
						String outstring = ((String) resultList.get(0))
								.replace(",", ",\n");

						Intent intent = new Intent();
						intent.setClass(AllocateUploadActivity.this,
								AllocateUploadResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resultString", outstring);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onRetry() {

					}
				};


				Handler resultHandler = SoapClient.createResultHandler(
						AllocateUploadActivity.this, callback, false);
				SoapClient.callSoapAsync(getApplicationContext(),
						getString(R.string.app_service_salehandle),
						"ReportSalesByDB", params, resultHandler);

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				snEdit.setText("");
			}
		});

		snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard.
				if (!hasFocus) {
					snEdit.clearFocus();
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(snEdit.getApplicationWindowToken(), 0);
				}
			}
		});
		
		snEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				Log.i("test", cs.toString());
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable cs) {

				// keep only letters, digits and commas; full-width commas become ','
				String result=new String();
				char[] temp = cs.toString().toCharArray();
				// isCorrect records whether any character was dropped or converted. Example: "a
				// b，c" becomes "ab,c", with the space removed and the full-width comma converted.
				boolean isCorrect = false;

				for (char aa : temp)
				{
					if((aa<'0' || aa>'9') && (aa<'a' || aa>'z') && (aa<'A' || aa>'Z') && aa!=',')
					{
						if(aa=='，')
						{
							isCorrect = true;
							aa=',';
						}
						else
						{
							isCorrect = true;
							continue;
						}
					}				
					result=result + aa;
				}
				// Text is reset only when something changed. setText fires this watcher again, and
				// that pass finds nothing to fix, so the recursion stops after one round.
				if (isCorrect)
				{
					snEdit.setText(result);
					snEdit.setSelection(snEdit.length());
				}
			}
		});
		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(AllocateUploadActivity.this,
						ScanBarCodeActivity.class);
				// multiple=true lets the scanner return several barcodes; request code 100 is not
				// checked when the result comes back.
				i.putExtra("multiple", true);
			startActivityForResult(i, 100);
				
			}
			
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same default progress dialog; this screen uses id 0.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
