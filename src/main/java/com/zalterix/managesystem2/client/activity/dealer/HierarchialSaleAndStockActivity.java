/*
 * Lists sales and stock summary rows for one dealer level, using the date range, dealerId and
 * waresIds from the launching intent. loadSummary sends them to
 * GetHierarchialChildSaleAndStockSummary and parses the reply into rows. A row whose second field
 * is "2" can be tapped to open this same activity for that row's dealer, one level deeper per tap
 * with dates and wares filter unchanged. A detail click on any row opens
 * HierarchialSaleAndStockDetailActivity with the same extras.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

// 经销商客户端-层级销量与库存查询
public class HierarchialSaleAndStockActivity extends BaseActivity {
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

		viewTitle.setText(this.getString(R.string.i18_hierarchialsaleandstock));
		btnreturn.setOnClickListener(new View.OnClickListener() {// 返回按钮事件
					@Override public void onClick(View view) {
					finish();
					}
				});

		this.rows = new ArrayList<String[]>();

		this.loadSummary();
	}

	private void loadSummary() {
		// Clearing before the request means a retry through onRetry does not append to rows from
		// an earlier attempt.
		this.rows.clear();
		this.showDialog(0);

		this.requestParams = new HashMap();
		this.requestParams.put("serviceToken", AppHelper.cachedString);
		this.requestParams.put("beginDate", this.getIntent().getStringExtra("beginDate"));
		this.requestParams.put("endDate", this.getIntent().getStringExtra("endDate"));
		// When launched from the date screen no dealerId extra is set, so null is put here; deeper
		// levels supply the tapped row's first field.
		this.requestParams.put("dealerId",this.getIntent().getStringExtra("dealerId"));
		// The intent's waresIds is sent as filterWaresIds; the date screen puts "" when no wares
		// was chosen.
		this.requestParams.put("filterWaresIds", this.getIntent().getStringExtra("waresIds"));

		Log.i("result", "start");

		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onRetry() {
						loadSummary();
					}

					@Override
					public void onResult(List list) {
						// Element 0 is skipped and each later element split on "||" with limit -1,
						// so trailing empty fields stay in the array.
						for (int i = 1; i < list.size(); i++) {
							rows.add(((String) list.get(i)).split(
									"\\|\\|", -1));
						}

						ReportAdapter adapter = new ReportAdapter(
								HierarchialSaleAndStockActivity.this, rows, 2, 3);
						listView.setAdapter(adapter);						
						// Row taps and detail clicks are separate paths: this item listener drills
						// down only for type "2" rows, while the adapter's detail listener below
						// opens the detail screen for any row.
						listView.setOnItemClickListener(new ListView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView adapterView, View view, int i, long l)
							{
								// 类型为 "2" 的行可展开下一级经销商
								if(rows.get(i)[1].equals("2"))
								{
									// The next level gets the tapped row's field 0 as dealerId
									// while dates and waresIds pass through from this screen's
									// intent, so every level of the chain shares the same filter.
									Intent intent = new Intent(HierarchialSaleAndStockActivity.this, HierarchialSaleAndStockActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("beginDate", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("beginDate"));
									bundle.putString("endDate", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("endDate"));
									bundle.putString("dealerId",rows.get(i)[0]);
									bundle.putString("waresIds", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("waresIds"));
		
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});

						adapter.setListener(new ReportAdapter.OnDetailClickListener() {
							@Override
							public final void onDetailClick(int position) {
								Intent intent = new Intent(
										HierarchialSaleAndStockActivity.this, HierarchialSaleAndStockDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("beginDate", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("beginDate"));
								bundle.putString("endDate", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("endDate"));
								// Same extras as a drill-down, but the target is the detail screen
								// for the tapped row's dealer.
								bundle.putString("dealerId",rows.get(position)[0]);
								bundle.putString("waresIds", HierarchialSaleAndStockActivity.this.getIntent().getStringExtra("waresIds"));

								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}

					@Override
					public final void onStart() {
						removeDialog(0);
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), this
				.getString(R.string.app_service_report),
				"GetHierarchialChildSaleAndStockSummary", this.requestParams, handler);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);

		return dialog;
	}
}
