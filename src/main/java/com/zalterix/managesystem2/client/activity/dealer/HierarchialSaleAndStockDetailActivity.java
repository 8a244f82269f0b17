/*
 * Loads a report for one dealer over a date range and shows it as a list. onCreate builds the
 * screen and starts loadData, which sends the report service's GetHierarchialSaleAndStockDetail
 * call the dates, dealer id and ware filter taken from the launching Intent. The result comes back
 * asynchronously through a SoapClient callback, which splits each returned line into columns for a
 * ReportAdapter. Progress dialog 0 is shown before the call and removed when the callback starts.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.ReportAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HierarchialSaleAndStockDetailActivity extends BaseActivity {

	private HashMap params;
	private ArrayList rows;
	private ListView listView;

	private void loadData() {
		// Emptied first because onRetry calls this method again, and new rows would otherwise be
		// appended after the earlier ones.
		rows.clear();
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("beginDate", this.getIntent()
				.getStringExtra("beginDate"));
		params.put("endDate", this.getIntent().getStringExtra("endDate"));
		params.put("dealerId", this.getIntent()
				.getStringExtra("dealerId"));
		params.put("filterWaresIds",
				this.getIntent().getStringExtra("waresIds"));

		Log.i("result", "serviceToken:***");
		Log.i("result", "start");

		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onResult(List result) {
						// Index 0 of the result is skipped. Each later entry is split on the
						// literal "||", and the -1 limit keeps trailing empty fields, so "a||b||"
						// gives three columns: a, b and an empty one.
						for (int i = 1; i < result.size(); i++) {
							rows.add(((String) result.get(i)).split("\\|\\|",
									-1));
						}
						ReportAdapter adapter = new ReportAdapter(HierarchialSaleAndStockDetailActivity.this,
								rows, 0, 1);
						listView.setAdapter(adapter);
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onRetry() {
						loadData();
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_report),
				"GetHierarchialSaleAndStockDetail", params, resultHandler);

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dealer_hierarchial_report_list);
		listView = (ListView) findViewById(R.id.lvContent);
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_hierarchialsaleandstock));
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// rows must exist before loadData runs, because the first thing loadData does is clear it.
		rows = new ArrayList();
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}
}
