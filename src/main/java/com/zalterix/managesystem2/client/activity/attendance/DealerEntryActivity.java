/*
 * Records a dealer store entry. The screen tracks the device location through the application's
 * shared LocationManager2, shows the coordinates, and uploads them with a remark and the target id
 * to AddEmployeeEntryDealerRecord. It then passes the first reply line to
 * DealerEntryResultActivity and closes. The location listener is registered in onStart and removed
 * in onStop. latitude, longitude and address are shared between that listener and the upload
 * handler.
 */
package com.zalterix.managesystem2.client.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.zalterix.managesystem2.client.DMSApplication;
import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.location.LocationManager2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerEntryActivity extends BaseActivity {
	/**
	 * Assigned in onStart, which runs before any button click, so the refresh handler can use it.
	 */
	private LocationManager2 locationClient;
	private String latitude = null;
	private String longitude = null;
	private String address = null;
	private HashMap requestParams;
	private List resultLines;
	private TextView resultText;
	private Button uploadButton;
	private Button cancelButton;
	private Button refreshButton;
	private EditText remarkEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.attendance_dealerentry);
		resultText = (TextView) findViewById(R.id.tv_result);
		uploadButton = (Button) findViewById(R.id.btn_upload);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		remarkEdit = (EditText) findViewById(R.id.et_remark);

		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_enter_store_record));
		btnReturn.setVisibility(View.GONE);

		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks repeat submissions until the callback's onStart makes the button
				// clickable again.
				uploadButton.setClickable(false);
				showDialog(0);
				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);
				// These hold the latest successful fix; they are null if no fix has arrived yet or
				// since the last refresh.
				requestParams.put("longitude", longitude);
				requestParams.put("latitude", latitude);
				requestParams.put("address", address);
				// targetid comes from the extras set by the list activity that opened this screen.
				requestParams.put("targetid", getIntent().getExtras().getString("targetid"));
				requestParams.put("remark", remarkEdit.getText().toString());
				Log.i("result", "serviceToken:" + (AppHelper.cachedString != null ? "***" : "null"));
				Log.i("result", "start");

				SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
						uploadButton.setClickable(true);
					}

					@Override
					public void onResult(List result) {
						resultLines = new ArrayList();
						// Element 0 is skipped, so the reply needs at least two elements for
						// resultLines.get(0) below. For example, a line "OK,Shop A" is shown as
						// "OK" and "Shop A" on two lines.
						for (int i = 1; i < result.size(); i++) {
							resultLines.add(result.get(i));
						}
						String resultStr = resultLines.get(0).toString()
								.replace(",", "\n");
						Intent intent = new Intent(DealerEntryActivity.this, DealerEntryResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("resultString", resultStr);
						intent.putExtras(bundle);
						startActivity(intent);
						// Finishing means Back from the result screen does not return to this
						// form.
						finish();
					}

					@Override
					public void onRetry() {

					}
				};
				Handler resultHandler = SoapClient.createResultHandler(
						DealerEntryActivity.this, callback, false);
				SoapClient.callSoapAsync(getApplicationContext(),
						DealerEntryActivity
								.this
								.getString(R.string.app_service_employeeattendace),
						"AddEmployeeEntryDealerRecord", requestParams,
						resultHandler);

			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the current fix, so an upload before the next fix sends null coordinates
				// and an empty address. The client is then stopped if running and restarted.
				latitude = null;
				longitude = null;
				resultText.setText("");
				address = "";
				if (locationClient.isRunning()) {
					locationClient.stop();
				}
				locationClient.restart();
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Adding the listener here and removing it in onStop keeps at most one registration while
		// the screen is visible.
		locationClient = ((DMSApplication) getApplication()).contextHelper;
		locationClient.addListener(locationListener);
		locationClient.setOption(locationClient.getDefaultOption());
		locationClient.start();

	}

	@Override
	protected void onStop() {
		locationClient.removeListener(locationListener);
		locationClient.stop();
		super.onStop();
	}

	/**
	 * Called by the location client for each update; only successful fixes overwrite the shared
	 * fields and the displayed text.
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// A failed fix keeps the previous values
			if (AppHelper.isSuccessfulFix(location)) {
				latitude = Double.toString(location.getLatitude());
				longitude = Double.toString(location.getLongitude());
				resultText.setText(getString(R.string.i18_enter_store_target)
						+ getIntent().getExtras().getString("targetname") + "\n"
						+ getString(R.string.i18_latitude) + ":" + latitude
						+ "\n" + getString(R.string.i18_longitude) + ":"
						+ longitude);
				// The address is stored for upload but not displayed.
				address = location.getAddrStr();
			}
		}

		// Both overrides only delegate to the base class.
		public void onConnectHotSpotMessage(String s, int i) {
			super.onConnectHotSpotMessage(s, i);
		}

		public void onLocDiagnosticMessage(int i, int i1, String s) {
			super.onLocDiagnosticMessage(i, i1, s);
		}
	};
}
