/*
 * Queries store capacity for a date range and, where a row allows, for a dealer, and lists the
 * results. onCreate binds the views and calls loadCapacity, which shows progress dialog 0, builds
 * the request from the launching intent's extras and sends GetStoreCapacity asynchronously. The
 * result callback splits each row into fields, fills listView and wires two navigations. Clicking
 * a row whose second field is "2" opens another instance of this same screen with that row's first
 * field as dealerId, so levels can stack. The adapter's detail click opens
 * StoreCapacityQueryDetailActivity with the same dates. rows is shared by the adapter and both
 * click handlers, which index it by list position.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * 门店产能查询界面.
 * 
 * 
 */
public class StoreCapacityQueryActivity extends BaseActivity implements View.OnClickListener {

	private Button returnButton;// 返回按钮
	
	private TextView titleView;// 标题
	
	/**
	 * Split result rows, each a String[]; the list is replaced on every result and read by
	 * position in both click handlers.
	 */
	private ArrayList rows;

	private HashMap requestParams;

	private ListView listView;

	/**
	 * 加载门店产能数据.
	 */
	private void loadCapacity() {
		// Dialog 0 is built by onCreateDialog as the default progress dialog, and the callback's
		// onStart removes it.
		showDialog(0);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		// The dates come as extras from the time screen or from a parent instance of this screen;
		// the time screen sets no dealerId, so null is stored under that key.
		requestParams.put("mBeginTimeStr", getIntent().getExtras().getString(
				"mBeginTimeStr"));
		requestParams.put("mEndTimeStr", getIntent().getExtras().getString(
				"mEndTimeStr"));
		requestParams.put("dealerId", getIntent().getStringExtra("dealerId"));
		Log.i("result", "serviceToken: ***");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);

					}

					@Override
					public void onResult(List results) {
						super.onResult(results);
						// Entry 0 of results is skipped; the -1 limit keeps trailing empty fields,
						// so "A||2||" gives three fields with the last one empty, and column
						// positions stay fixed.
						rows = new ArrayList();
						// 第一行之后的每一行按 "||" 拆分为字段
						for (int i = 1; i < results.size(); i++)

							rows.add(((String) results.get(i)).split("\\|\\|",
									-1));
						ReportAdapter ra = new ReportAdapter(
								StoreCapacityQueryActivity.this, rows, 2, 3);
						listView.setAdapter(ra);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int arg2, long id) {
								// Only rows whose second field is exactly "2" drill down, and
								// clicks on other rows do nothing; the new instance reruns
								// loadCapacity with this row's first field as dealerId.
								if (((String[]) rows.get(arg2))[1]
										.equals("2")) {
									Intent intent = new Intent(
											StoreCapacityQueryActivity.this,
											StoreCapacityQueryActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("mBeginTimeStr",
											getIntent().getStringExtra(
													"mBeginTimeStr"));
									bundle.putString("mEndTimeStr",
											getIntent().getStringExtra(
													"mEndTimeStr"));
									bundle
											.putString(
													"dealerId",
													((String[]) rows.get(arg2))[0]);
									intent.putExtras(bundle);
									StoreCapacityQueryActivity.this
											.startActivity(intent);
								}
							}

						});
						// The position passed here indexes the same rows list the adapter was
						// built from.
						ra.setListener(new ReportAdapter.OnDetailClickListener() {

							@Override
							public void onDetailClick(int position) {
								Intent intent = new Intent(
										StoreCapacityQueryActivity.this,
										StoreCapacityQueryDetailActivity.class);

								Bundle bundle = new Bundle();
								bundle.putString("mBeginTimeStr",
										getIntent().getStringExtra(
												"mBeginTimeStr"));
								bundle.putString("mEndTimeStr",
										getIntent().getStringExtra("mEndTimeStr"));
								bundle
										.putString("dealerId",
												((String[]) rows.get(position))[0]);
								intent.putExtras(bundle);
								
								StoreCapacityQueryActivity.this
										.startActivity(intent);
							}

						});

					}

					@Override
					public void onBack() {
						StoreCapacityQueryActivity.this.finish();
					}

					@Override
					public void onRetry() {
						// A retry rebuilds requestParams and shows the dialog again before
						// resending the request.
						loadCapacity();
					}
				}, true);

		SoapClient
				.callSoapAsync(getApplicationContext(), this
						.getString(R.string.app_service_salehandle),
						"GetStoreCapacity", requestParams, handler);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecapacity_query);
		
		returnButton = (Button) findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tvtitle);
		titleView.setText(getString(R.string.i18_storecapacity_query));// 设置标题
		
		listView = (ListView) findViewById(R.id.lv_storecp_query);
		loadCapacity();
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		if (v == returnButton) {
			this.finish();
		}

	}

}
