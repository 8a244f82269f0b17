/*
 * Lists the lines of one advertise supply order, whose id arrives as an intent extra, by calling
 * "GetAdvetisesupplyOrderList" on the material service. Each reply line after the first is split
 * into seven fields and shown through AdvertiseSupplyAdapter. A refresh entry is appended as the
 * last row. Tapping any other row opens AdvertisesupplyPicUploadActivity with that line's fields 1
 * and 2.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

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
import com.zalterix.managesystem2.client.adapter.AdvertiseSupplyAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvertisesupplyListActivity extends BaseActivity {

	/**
	 * Holds a String[7] per order line; after showOrderList, its last entry is the refresh
	 * placeholder, so its size is the number of lines plus one.
	 */
	List picList;
	private HashMap params;
	/**
	 * Read once in onCreate and sent with every load as "advertisesupplyorderid".
	 */
	private String orderId;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adv_photo);
		listView = (ListView) findViewById(R.id.cornerListView);
		Log.i("test", "globalvariable: ***");
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_self_made_advertise_install_photograph));
		btnreturn.setText(getString(R.string.i18_back));
		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The starting intent must carry extras, or getExtras() returns null and this line throws;
		// the key read is exactly "adverisesupplyorderid".
		orderId = this.getIntent().getExtras().getString("adverisesupplyorderid");
		picList = new ArrayList();

		// The single reload row shows until the first reply replaces the adapter.
		List orderList = new ArrayList();

		orderList.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, orderList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView l, View v, int position, long id) {
				loadOrders();
			}

		});

		loadOrders();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Dialog 0 shows until the callback's onStart removes it; params carry the token and the order
	 * id.
	 */
	final void loadOrders() {
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("advertisesupplyorderid", orderId);
		Log.i("result", "serviceToken: ***");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// Clearing also removes the previous refresh placeholder, so it is not duplicated
				// on reload.
				picList.clear();
				// Each line needs at least seven fields; the -1 limit keeps trailing empties, so
				// "1,2,3,,,," still yields seven, while a line with six commas missing fails on
				// index 6.
				for (int i = 1; i < result.size(); i++) {
					picList.add(new String[]{
							((String) result.get(i)).toString().split(",", -1)[0], ((String) result.get(i)).toString().split(",", -1)[1], ((String) result.get(i)).toString().split(",", -1)[2], ((String) result.get(i)).toString().split(",", -1)[3], ((String) result.get(i)).toString().split(",", -1)[4], ((String) result.get(i)).toString().split(",", -1)[5], ((String) result.get(i)).toString().split(",", -1)[6]});
				}

				showOrderList();
			}

			@Override
			public void onRetry() {
				loadOrders();
			}

		}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), getString(R.string.app_service_material), "GetAdvetisesupplyOrderList", params, handler);
	}

	void showOrderList() {
		// the appended last row reloads the list
		picList.add(new String[]{
				getString(R.string.i18_refresh), "", "", "", "", "", ""});
		// The adapter gets picList itself, placeholder included, with the refresh label in field 0
		// and empty strings elsewhere.
		AdvertiseSupplyAdapter adapter = new AdvertiseSupplyAdapter(picList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
				// With n lines, the list has n+1 entries; for n = 2, position 2 reloads and
				// positions 0 and 1 open the upload screen.
				if (position == picList.size() - 1) {
					loadOrders();
				}
				else {
					Intent intent = new Intent(AdvertisesupplyListActivity.this, AdvertisesupplyPicUploadActivity.class);
					Bundle b = new Bundle();
					// Passes field 1 as "advertisesupplyorderlistid" and field 2 as "notice"; the
					// other fields are only used by the adapter.
					b.putString("advertisesupplyorderlistid", ((String[]) picList.get(position))[1]);
					b.putString("notice", ((String[]) picList.get(position))[2]);
					intent.putExtras(b);
					AdvertisesupplyListActivity.this.startActivity(intent);
				}

			}
		});

	}
}
