/*
 * Shows the advertise-supply orders fetched from the material SOAP service, and opens
 * AdvertisesupplyListActivity for the order that is tapped. onCreate fills the list with a single
 * reload entry and calls loadOrders at once. loadOrders shows progress dialog 0 and sends
 * GetAdvetisesupplyOrder with the cached service token. Its callback rebuilds orderItems as
 * name/id pairs, rebinds the adapter with a refresh entry appended, and replaces the click
 * listener. A retry from the result handler, or a tap on the reload or refresh entry, runs
 * loadOrders again.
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
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertisesupplyOrderActivity extends BaseActivity {
	private CornerListView listView;
	private HashMap requestParams;
	/**
	 * Holds String[] {name, id} pairs in server order, so list position i maps to
	 * orderItems.get(i).
	 */
	List orderItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list);
		listView = (CornerListView) findViewById(R.id.cornerListView);

		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button btn = (Button) findViewById(R.id.btnreturn);
		tv.setText(getString(R.string.i18_self_made_advertise_install_photograph));
		btn.setText(getString(R.string.i18_back));
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderItems = new ArrayList();

		ArrayList<String> temp = new ArrayList<String>();
		temp.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(
				AdvertisesupplyOrderActivity.this, temp);
		listView.setAdapter(adapter);
		// Until the first result arrives, a tap on any row reloads; onResult later replaces this
		// listener.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				loadOrders();
			}

		});
		loadOrders();

	}

	/**
	 * Replaces orderItems with a fresh list first so that repeated loads and retries don't append
	 * duplicate orders.
	 */
	final void loadOrders() {
		orderItems = new ArrayList();
		showDialog(0);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);

		Log.i("result", "start");

		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				// Dismisses dialog 0 opened by showDialog(0) above; onCreateDialog makes that
				// dialog cancelable, so the user can also close it earlier.
				removeDialog(0);
			}

			@Override
			public void onResult(List values) {
				// each row is "name,id"; the first row is skipped
				for (int i = 1; i < values.size(); i++) {
					// split with limit -1 keeps empty fields, so the row "Shop A,17" becomes
					// {"Shop A","17"} and "Shop A," becomes {"Shop A",""}.
					orderItems.add(new String[] {
							((String) values.get(i)).toString().split(",", -1)[0],
							((String) values.get(i)).toString().split(",", -1)[1] });
				}
				ArrayList<String> temp = new ArrayList<String>();
				for (int j = 0; j < orderItems.size(); j++) {
					temp.add(((String[]) orderItems.get(j))[0]);
				}

				Log.i("test", "size:" + temp.size());
				// Captures the list this adapter was built from; a later loadOrders assigns a new
				// orderItems, but this listener keeps indexing its own rows.
				final List shownItems = orderItems;
				// Appended after the names, so with two orders temp is [nameA, nameB, refresh]:
				// position 2 reloads, while 0 and 1 open an order.
				temp.add(getString(R.string.i18_refresh));

				StringListAdapter adapter = new StringListAdapter(
						AdvertisesupplyOrderActivity.this, temp);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the last entry is the refresh item
						if ((int) position == temp.size() - 1) {
							loadOrders();
						} else {
							Intent intent = new Intent(
									AdvertisesupplyOrderActivity.this,
									AdvertisesupplyListActivity.class);
							Bundle bundle = new Bundle();
							// Sends the tapped order's id, field 1 of its pair.
							bundle.putString("adverisesupplyorderid",
									((String[]) shownItems.get(position))[1]);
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
		};

		Handler handler = SoapClient.createResultHandler(
				AdvertisesupplyOrderActivity.this, callback, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_material),
				"GetAdvetisesupplyOrder", requestParams, handler);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}

}
