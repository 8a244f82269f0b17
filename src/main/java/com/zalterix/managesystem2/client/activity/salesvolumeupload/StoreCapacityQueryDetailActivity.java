/*
 * Shows the capacity detail for one dealer and date range as a table. onCreate creates the empty
 * rows list and then calls loadDetail, which shows progress dialog 0, builds the request from the
 * launching intent's extras and sends GetStoreCapacityDetail asynchronously. The result callback
 * appends each entry after the first to rows, unsplit, and hands them with headers from a string
 * resource to tableView, which is made visible only at that point.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 门店产能查询详情界面.
 * 
 * 
 */
public class StoreCapacityQueryDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button returnButton;// 返回按钮
	
	private TextView titleView;// 标题
	
	/**
	 * Raw result strings, created once in onCreate; onResult appends to this list rather than
	 * replacing it.
	 */
	private ArrayList rows;

	private HashMap requestParams;

	private MyTableView tableView;

	/**
	 * 加载门店产能详情数据.
	 */
	private void loadDetail() {
		showDialog(0);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		// These extras are set by StoreCapacityQueryActivity's detail click: the parent screen's
		// dates and the chosen row's first field as dealerId.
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
						for (int i = 1; i < results.size(); i++)
							rows.add(results.get(i));
						// Headers are set before the rows; a ServiceException from either call is
						// only printed, so the user sees no message.
						try {
							tableView.setHeaders(getString(R.string.i18_storecapacityquerydetail_titles));
							tableView.setVisibility(View.VISIBLE);
							tableView.setRows(rows);
						} catch (ServiceException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onBack() {
						StoreCapacityQueryDetailActivity.this.finish();
					}

					@Override
					public void onRetry() {
						loadDetail();
					}
				}, true);

		SoapClient
				.callSoapAsync(getApplicationContext(), this
						.getString(R.string.app_service_salehandle),
						"GetStoreCapacityDetail", requestParams, handler);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecapacity_query_detail);
		
		returnButton = (Button) findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tvtitle);
		titleView.setText(getString(R.string.i18_storecapacity_query));// 设置标题
		
		// This list must exist before loadDetail runs, because onResult adds to it without
		// creating it.
		rows = new ArrayList();
		tableView = (MyTableView) findViewById(R.id.tableView_capacity);
		loadDetail();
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
