/*
 * Lists fitment orders awaiting check photos, fetched from the material SOAP service, and opens
 * the photo upload screen for a picked order. Until data arrives, the list holds one reload row.
 * onResult parses each result row into five fields and builds three-column display rows plus a
 * trailing refresh row. It then swaps in a new adapter and click listener. The click handler reads
 * the shared orders list, mapping a row position straight to an order.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.adapter.AdvertiseSupplyAdapter2;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 装修验收相片上传Order列表
 * 
 */
public class FitmentCheckPhotoOrderListActivity extends BaseActivity {
	/**
	 * Each element is a String[] of five fields: [0] is the order id sent as "orderid", [1] and
	 * [2] are combined into "info", and [1], [3] and [4] are shown in the list.
	 */
	List orders;

	private HashMap params;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adv_photo);
		listView = (ListView) findViewById(R.id.cornerListView);
		Log.i("test", "globalvariable:"
				+ (AppHelper.cachedString == null ? "null" : "***"));

		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_fitment_check_photo_upload));
		
		btnreturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		orders = new ArrayList();

		List fixedItems = new ArrayList();
		fixedItems.add(getString(R.string.i18_reload));

		StringListAdapter adapter2 = new StringListAdapter(this, fixedItems);
		this.listView.setAdapter(adapter2);

		// Clicking the placeholder row refetches; this listener is replaced once results arrive.
		this.listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {

				loadOrders();

			}
		});

		// load orders
		loadOrders();

	}

	/**
	 * Shows dialog 0 and posts the token to GetFitmetOrderListForCheckPhoto; onRetry calls
	 * loadOrders again, so each attempt opens a new dialog.
	 */
	final void loadOrders() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// the service token is masked in the log
		Log.i("result", "serviceToken:"
				+ (AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result", "start");
		Handler resultHandler = SoapClient.createResultHandler(this,
				new ResultCallback() {

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// Cleared first so a reload replaces the orders instead of appending to
						// them.
						orders.clear();
						// output
						Log.d("", "-----------" + result);
						// Result row 0 is skipped. The -1 limit keeps trailing empty fields, so
						// "7,Shop A,ok,2," still yields five fields with an empty last one; each
						// row needs at least four commas or indexing throws.
						for (int j = 1; j < result.size(); j++) {
							
							
							orders.add(new String[] {
									result.get(j).toString().split(",", -1)[0],
									result.get(j).toString().split(",", -1)[1],
									result.get(j).toString().split(",", -1)[2],
									result.get(j).toString().split(",", -1)[3],
									result.get(j).toString().split(",", -1)[4] });
						}

						List items = new ArrayList();
						for (int i = 0; i < orders.size(); i++) {
							items.add(new String[] {
									((String[]) orders.get(i))[1],
									((String[]) orders.get(i))[3],
									((String[]) orders.get(i))[4] });

						}
						// Trailing refresh row with blank columns; it has no matching order, which
						// is why clicks test for the last position first.
						items.add(new String[] { getString(R.string.i18_refresh),
								"", "" });

						AdvertiseSupplyAdapter2 adapter = new AdvertiseSupplyAdapter2(
								items, FitmentCheckPhotoOrderListActivity.this);
						listView.setAdapter(adapter);

						listView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView arg0,
									View arg1, int arg2, long arg3) {

								// With two orders, items has three rows: position 2 reloads, while
								// positions 0 and 1 open the upload screen for orders 0 and 1,
								// because items and orders share indexes below the last row.
								if (arg2 == items.size() - 1) {
									loadOrders();

								} else {
									Intent intent = new Intent(
											FitmentCheckPhotoOrderListActivity.this,
											FitmentCheckPhotoUploadActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderid",
											((String[]) orders.get(arg2))[0]);
									// info is the order's field [1], a newline, the i18_checkmind
									// label with a colon, then field [2].
									bundle.putString("info",
											((String[]) orders.get(arg2))[1]
													+ "\n"+
													getString(R.string.i18_checkmind)+":"
													+ ((String[]) orders
															.get(arg2))[2]);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
					}

					@Override
					public void onRetry() {
						loadOrders();
					}

				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_material),
				"GetFitmetOrderListForCheckPhoto", params, resultHandler);

	}

	/** Create the default progress indicator. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; setCancelable(true) lets Back dismiss the progress dialog while the
		// request runs.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}

}
