/*
 * Lists the orders that can be paid and opens the photo screen for a chosen one. onCreate shows a
 * single reload row and calls loadOrders. loadOrders clears orderItems, shows progress dialog 0
 * and asks the dealer service for GetOrderListForPayment with the cached service token. The reply
 * replaces the list's adapter and click listener. Tapping an order starts
 * DispatchBookingPaymentPhotoActivity with its id and text, while the trailing refresh row, or the
 * callback's onBack, calls loadOrders again.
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
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DispatchBookingPaymentListActivity extends BaseActivity{
	private TextView titleText;
	private Button returnButton;
	private OrderListAdapter orderAdapter;
	private ListView orderListView;
	List orderItems;
	
	private HashMap params;

	/**
	 * orderItems is cleared first because the reply only appends to it; without the clear, a
	 * second load would list each order twice.
	 */
	final void loadOrders() {
		orderItems.clear();
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		
		Handler resultHandler = SoapClient.createResultHandler(this,new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List resultList) {
						// Reading starts at index 1, so the reply's first element never becomes a
						// row. Each element is split on commas with limit -1, which keeps empty
						// fields, so "42,North,," gives "42" as the order id (field 0) and "North"
						// as the shown text (field 1).
						for (int i = 1; i < resultList.size(); i++) {
							orderItems.add(new String[] {((String) resultList.get(i)).toString().split(",", -1)[0],((String) resultList.get(i)).toString().split(",", -1)[1] });
						}

						// shownItems is a snapshot taken for this adapter, so the click listener
						// keeps matching the rows on screen even after a later loadOrders clears
						// orderItems.
						final List shownItems = new ArrayList(orderItems);
						final ArrayList orders = new ArrayList();
						for (int i = 0; i < orderItems.size(); i++) {
							orders.add(((String[]) orderItems.get(i))[1]);
						}
						Log.i("test", "size:" + orders.size());
						// The refresh entry is always last, so position size-1 means reload. Every
						// other position indexes shownItems, a copy of orderItems, because orders mirrors it
						// one to one.
						orders.add(getString(R.string.i18_refresh));
						orderAdapter = new OrderListAdapter(orders,DispatchBookingPaymentListActivity.this);
						orderListView.setAdapter(orderAdapter);

						orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,View view, int position, long id) {
										if (position == orders.size() - 1) {
											loadOrders();
										} else {
											Intent intent = new Intent(DispatchBookingPaymentListActivity.this,DispatchBookingPaymentPhotoActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("orderid",((String[]) shownItems.get(position))[0]);
											bundle.putString("info",((String[]) shownItems.get(position))[1]);
											intent.putExtras(bundle);
											startActivity(intent);
										}
									}
								});
					}
					@Override
					public void onBack() {
						loadOrders();
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(),
				getString(R.string.app_service_dealer), "GetOrderListForPayment", params,
				resultHandler);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.salesvolumeupload_dispatchbookinglist);

		this.titleText = (TextView) this.findViewById(R.id.tvtitle);
		this.titleText.setText(R.string.i18_query_order_options);
		returnButton = (Button) this.findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.orderListView = (ListView) this.findViewById(R.id.lv_orderid);
		orderItems = new ArrayList();

		ArrayList orders = new ArrayList();
		orders.add(getString(R.string.i18_reload));
		orderAdapter = new OrderListAdapter(orders, this);
		orderListView.setAdapter(orderAdapter);

		// Until the first reply arrives, the only row is the reload entry, so any tap reloads;
		// onResult later replaces both the adapter and this listener.
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadOrders();
			}
		});
		loadOrders();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored: each showDialog(0) gets a cancelable progress dialog, and
		// removeDialog(0) in the callback's onStart discards it, so the next load builds a new
		// one.
		Dialog progress = AppHelper.createDefaultProgressDialog(this);
		progress.setCancelable(true);
		return progress;
	}
}
