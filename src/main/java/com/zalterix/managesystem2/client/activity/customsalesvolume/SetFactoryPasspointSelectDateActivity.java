/*
 * Lets the user pick a date and opens SetFactoryPasspointActivity with that date passed as the
 * reportDate extra, formatted as yyyy-MM-dd. The back button closes the screen without opening
 * anything.
 */
package com.zalterix.managesystem2.client.activity.customsalesvolume;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SetFactoryPasspointSelectDateActivity extends BaseActivity {

	private DatePicker datePicker;
	private Button backButton;
	private Button okButton;
	private String reportDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_selectdate);
		datePicker=(DatePicker) findViewById(R.id.dp_reportdate);
		backButton=(Button) findViewById(R.id.btn_back);
		okButton=(Button) findViewById(R.id.btn_ok);
		TextView tv_title = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);

		tv_title.setText(getString(R.string.i18_factory_passpoint));
		btnreturn.setVisibility(View.GONE);
		
		AppHelper.hideKeyboardOnFocusLoss(this, datePicker);
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clearing focus commits any value still being typed into the picker's fields
				// before year, month and day are read.
				datePicker.clearFocus();
				// Locale.US keeps the digits ASCII whatever the device locale is.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				
				// The Date constructor takes years since 1900 and a 0-based month, which is why
				// 1900 is subtracted and getMonth, also 0-based, is passed unchanged.
				reportDate=format.format(new Date(datePicker.getYear()-1900,datePicker.getMonth(),datePicker.getDayOfMonth()));
				Intent intent = new Intent(SetFactoryPasspointSelectDateActivity.this,SetFactoryPasspointActivity.class);
				
				// The date goes in the bundle as a string, which SetFactoryPasspointActivity reads
				// and URL-encodes into its POST body.
				Bundle data=new Bundle();
				data.putString("reportDate", reportDate);				
				intent.putExtras(data);
				
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		return AppHelper.createDefaultProgressDialog(this);
	}

}
