/*
 * Shows the daily sales-and-stock breakdown for one beginDate value from the launching intent,
 * optionally narrowed to one wares property. loadDetail sends beginDate and waresProperty to
 * GetDailySalesAndStockReportDetail and fills the list. When no property was given, a detail click
 * reopens this same activity with the tapped row's first field as warespropertyid, so a second
 * level is shown under the same beginDate.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

// 经销商客户端-每日进销存
public class DailySalesAndStockReportDetailActivity extends BaseActivity {
	/**
	 * Property filter taken from the warespropertyid extra; whether it is empty decides if rows
	 * can be drilled into.
	 */
	String waresProperty;

	private ArrayList<String[]> rows;
	private ListView listView;

	private HashMap requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dealer_hierarchial_report_list);

		this.listView = (ListView) this.findViewById(R.id.lvContent);

		TextView viewTitle = (TextView) this.findViewById(R.id.tvtitle);
		Button btnreturn = (Button) this.findViewById(R.id.btnreturn);

		viewTitle.setText(this.getString(R.string.i18_daily_invoicing_data));
		btnreturn.setOnClickListener(new View.OnClickListener() {// 返回按钮事件
					@Override public void onClick(View view) {
						finish();
					}
				});
				
		this.rows = new ArrayList<String[]>();
		this.waresProperty = this.getIntent().getStringExtra("warespropertyid");
		// Replacing null with "" means the request carries an empty string instead of null, and
		// the top level is the case where it stays empty.
		if(this.waresProperty == null)
		{
			this.waresProperty = "";
		}

		this.loadDetail();
	}

	private void loadDetail() {
		// Rows are cleared before each request, so a retry through onRetry starts from an empty
		// list.
		this.rows.clear();
		this.showDialog(0);

		this.requestParams = new HashMap();
		this.requestParams.put("serviceToken", AppHelper.cachedString);
		this.requestParams.put("beginDate", this.getIntent().getStringExtra("beginDate"));
		this.requestParams.put("waresProperty", this.waresProperty);

		Log.i("result", "start");

		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onRetry() {
						loadDetail();
					}

					@Override
					public void onResult(List list) {
						// Element 0 is skipped and each later element is split on "||" with limit
						// -1, keeping trailing empty fields.
						for (int i = 1; i < list.size(); i++) {
							rows.add(((String) list.get(i)).split(
									"\\|\\|", -1));
						}

						ReportAdapter adapter = new ReportAdapter(
								DailySalesAndStockReportDetailActivity.this, rows, 1, 2);
						listView.setAdapter(adapter);
						
						// 仅在未指定商品属性时可继续查看下一级明细
						if(TextUtils.isEmpty(DailySalesAndStockReportDetailActivity.this.waresProperty))
						{
							// A level opened with a non-empty property sets no listener, so
							// drill-down stops there; beginDate is copied from this screen's own
							// intent so both levels query the same value.
							adapter.setListener(new ReportAdapter.OnDetailClickListener() {
								@Override
								public final void onDetailClick(int position) {
									Intent intent = new Intent(
											DailySalesAndStockReportDetailActivity.this, DailySalesAndStockReportDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("beginDate", DailySalesAndStockReportDetailActivity.this.getIntent().getStringExtra("beginDate"));
									bundle.putString("warespropertyid", rows
											.get(position)[0]);
	
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}
					}

					@Override
					public final void onStart() {
						removeDialog(0);
					}

					@Override
					public final void onBack() {
						finish();
					}
					
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), this
				.getString(R.string.app_service_report),
				"GetDailySalesAndStockReportDetail", this.requestParams, handler);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);

		return dialog;
	}
}
