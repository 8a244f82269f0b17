/*
 * Lets the user pick a report date for one dealer, fetches that dealer's daily store upload data
 * for the date, and opens the upload screen with it. The dealer code arrives as the "dealercode"
 * extra, which DealerListActivity sends for its "0" page type. Pressing OK formats the date, shows
 * the progress dialog and sends an asynchronous SOAP request. The result callback splits the reply
 * and passes the dealer code, the date and three reply fields to DailyInfoUploadActivity.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DailyInfoUploadSelectDateActivity extends BaseActivity
{
	private DatePicker datePicker;
	private Button backBtn, okBtn;
	private HashMap params;
	private List itemList;
	private String reportDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storeinfoupload_selectdate);

		datePicker = (DatePicker) findViewById(R.id.dp_reportdate);
		backBtn = (Button) findViewById(R.id.btn_back);
		okBtn = (Button) findViewById(R.id.btn_ok);
		
  		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
  		Button buttonBack = (Button) findViewById(R.id.btnreturn);
  		
        tvTitle.setText(getString(R.string.i18_daily_store_upload));
        // The shared title bar's return button is hidden because this layout has its own back
        // button.
        buttonBack.setVisibility(View.GONE);

		AppHelper.hideKeyboardOnFocusLoss(DailyInfoUploadSelectDateActivity.this, datePicker);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				datePicker.clearFocus();
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Date's constructor counts years from 1900 and takes a zero-based month, the same
				// base that DatePicker.getMonth uses, so month index 0 from the picker prints as
				// "01" in the yyyy-MM-dd string.
				reportDate = sdfDate.format(new Date(datePicker.getYear() - 1900, datePicker.getMonth(),
						datePicker.getDayOfMonth()));
				Log.i("result", "reportDate:" + reportDate);
				// Dialog id 0 is built by onCreateDialog below and is removed in the callback's
				// onStart.
				showDialog(0);
				params = new HashMap();
				params.put("serviceToken", AppHelper.cachedString);
				params.put("dealerCode", getIntent().getExtras().getString("dealercode"));
				params.put("reportTime", reportDate);
				Log.i("result", "serviceToken:***");
				Log.i("result", "start");

				Handler h = SoapClient.createResultHandler(DailyInfoUploadSelectDateActivity.this, new SoapClient.ResultCallback() {
					public void onStart() {
						removeDialog(0);
					}

					public void onResult(List result) {
						// Element 0 of the reply is skipped, so itemList.get(0) is the reply's
						// second element.
						itemList = new ArrayList();
						for (int i = 1; i < result.size(); i++) {
							itemList.add(result.get(i));
						}
						// That element is expected to hold three colon-separated parts, passed on
						// in order as warenames, viewaresinfo and capacityandwaressalesinfo.
						String[] items = ((String) itemList.get(0)).split(":");
						Intent intent = new Intent(DailyInfoUploadSelectDateActivity.this,
								DailyInfoUploadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("dealercode", getIntent().getExtras().getString("dealercode"));
						bundle.putString("reportdate", reportDate);
						
						bundle.putString("warenames", items[0]);
						Log.i("result", "warenames:" + items[0]);
						bundle.putString("viewaresinfo", items[1]);
						Log.i("result", "viewaresinfo:" + items[1]);
						bundle.putString("capacityandwaressalesinfo", items[2]);
						Log.i("result", "capacityandwaressalesinfo:" + items[2]);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
					public void onRetry() {}
				}, false);
				SoapClient.callSoapAsync(DailyInfoUploadSelectDateActivity.this.getApplicationContext(),
						getString(R.string.app_service_salehandle), "GetDailyStoreUploadInfo", params, h);	
			}
		});
	}
	
	protected Dialog onCreateDialog(int dialogId) {
		return AppHelper.createDefaultProgressDialog(DailyInfoUploadSelectDateActivity.this);
	}
}
