/*
 * Builds a comma-separated list of serial numbers, either typed or appended from the barcode
 * scanner, and hands the whole text to QuerySnInfoResultActivity under "sn". A text watcher limits
 * the field to ASCII letters, digits and commas. The scan button opens ScanBarCodeActivity in
 * multiple mode, and onActivityResult appends the returned "barcode" list to the field.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.camera.ScanBarCodeActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.util.Iterator;
import java.util.List;

//输入SN码页面
public class QuerySnInfoActivity extends BaseActivity {
	private Button backButton, okButton, scanButton,clearButton;
	private EditText snInput;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Handles any child result whose code is 0, the value of Activity.RESULT_CANCELED, and
		// that carries a data intent. The request code is not checked.
		if (resultCode == 0 && intent != null) {
			Log.i("test", "activityResult");
			Bundle bundleLogout = intent.getExtras();
			// Assumes the returned intent holds extras with a "barcode" string list.
			List list = bundleLogout.getStringArrayList("barcode");
			String result = "";
			Iterator it = list.iterator();
			while(it.hasNext()){
				// Each code gets a leading comma, so ["A1","B2"] becomes ",A1,B2", and a field
				// holding "X" ends as "X,A1,B2".
				result+=","+(String)it.next();
			}
			// An empty list leaves the field untouched.
			if(result.equals("")) return;
			// drop the leading comma when the field is still empty
			if(snInput.getText().toString().equals(""))
				result = result.subSequence(1, result.length()).toString();
			snInput.setText(snInput.getText().toString()+result);
			// Puts the cursor after the appended codes.
			snInput.setSelection(snInput.length());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesvolumeupload_salequery_multi);		
		okButton = (Button) findViewById(R.id.btn_ok);
		backButton = (Button) findViewById(R.id.btn_back);
		clearButton = (Button) findViewById(R.id.btn_clear);
		snInput = (EditText) findViewById(R.id.et_sn);
		scanButton = (Button)findViewById(R.id.btn_scan); 
		TextView title = (TextView) findViewById(R.id.tvtitle); 
		Button backButton1 = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_serial_num_info_query));
		backButton1.setVisibility(View.GONE);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field starts no query.
				if (snInput.getText().toString().equals(""))
					return;
				Intent intent = new Intent(QuerySnInfoActivity.this,
						QuerySnInfoResultActivity.class);
				Bundle b = new Bundle();
				// The full text, possibly several comma-separated codes, is sent as one string.
				String sn  = snInput.getText().toString();
				b.putString("sn", sn);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snInput.setText("");
			}
		});
		snInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field loses focus, the soft keyboard is hidden.
				if (!hasFocus) {
					snInput.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(snInput.getApplicationWindowToken(),0);
				}
			}
		});
		snInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilds the text from allowed characters only; for example "ab-1，c" becomes
				// "ab1,c".
				String newTotalString = new String(); 
				char b[] = s.toString().toCharArray();
				// Set whenever a character is dropped or replaced, so the field is rewritten only
				// when the text really changed.
				boolean b2 = false;
				for (char c : b) { 
				    if ( ((c>='0')&&(c<='9')) || ((c>='a')&&(c<='z')) 
				    		||((c>='A')&&(c<='Z')) ||c==',')
				        newTotalString+=c;
				    else if (c == '，')
				    {
				        // A full-width comma is swapped for an ASCII one and counts as a change.
				        newTotalString += ',';b2 = true; 
				    }
				    else b2 = true;
				}
				// setText fires this watcher again, but the second pass finds nothing to change,
				// so b2 stays false and the loop ends.
				if (b2)
				{
					snInput.setText(newTotalString);
					// setText moves the cursor, so it is put back at the end.
					snInput.setSelection(snInput.length());
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("test", s.toString());
			}
		});
		//跳到扫描页面
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuerySnInfoActivity.this,
						ScanBarCodeActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("multiple", true);
				intent.putExtras(b);
				// The result comes back through onActivityResult, which does not check this
				// request code.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the default progress dialog.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
