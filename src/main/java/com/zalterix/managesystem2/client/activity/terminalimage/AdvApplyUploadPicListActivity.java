/*
 * Lists advertise items from the material service's "GetAdvertiseList" call and lets the user open
 * AdvApplyUploadPicActivity for one of them. Each reply line after the first becomes an {order id,
 * item name} pair in picList. showPicList displays the names followed by a refresh row. Until the
 * first reply, the list holds a single reload row.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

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
import com.zalterix.managesystem2.client.adapter.OrderListAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvApplyUploadPicListActivity extends BaseActivity {

	private TextView titleText;
	private Button returnButton;
	private ListView listView;
	/**
	 * Holds a String[2] of {advertisesupplyorderid, itemname} per item; it is created once in init
	 * and refilled on each reply, so its indices match rows 0..n-1 on screen.
	 */
	List picList;
	private OrderListAdapter adapter;
	private HashMap params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalimage_advpiclist_activity);
		// bindViews has to come first because init uses titleText, returnButton and listView.
		bindViews();
		init();
		// init must run first because it creates picList, which loadPics' reply clears.
		loadPics();
	}

	private void bindViews() {
		titleText = (TextView) this.findViewById(R.id.tvtitle);
		returnButton = (Button) this.findViewById(R.id.btnreturn);
		listView = (ListView) this.findViewById(R.id.lv_adv_ordercode);
	}

	private void init() {
		titleText.setText(R.string.i18_advpic_apply_upload);
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdvApplyUploadPicListActivity.this.finish();
			}

		});

		listView = (ListView) findViewById(R.id.lv_adv_ordercode);
		picList = new ArrayList();

		// The placeholder reload row stays until showPicList replaces the adapter.
		List orderList = new ArrayList();

		orderList.add(getString(R.string.i18_reload));
		adapter = new OrderListAdapter(orderList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView l, View v, int position, long id) {
				loadPics();
			}

		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		// Lets the back key dismiss the progress dialog while the request is pending.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Rebuilds params with only the token on each call; dialog 0 shows until the callback's
	 * onStart removes it.
	 */
	final void loadPics() {
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "serviceToken: ***");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// Clearing first makes a refresh replace the old items instead of appending
				// duplicates.
				picList.clear();
				// Skips the first reply element; for example, "15,Poster,x" becomes {"15",
				// "Poster"}, and any fields after the second are ignored.
				for (int i = 1; i < result.size(); i++) {
					picList.add(new String[]{
							((String) result.get(i)).toString().split(",", -1)[0], ((String) result.get(i)).toString().split(",", -1)[1]});
				}

				showPicList();
			}

			@Override
			public void onRetry() {
				loadPics();
			}

		}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), getString(R.string.app_service_material), "GetAdvertiseList", params, handler);
	}

	/**
	 * Builds the visible names from picList, appends the refresh row, and installs a new adapter
	 * and click listener each time.
	 */
	void showPicList() {
		List showList = new ArrayList();

		for (int i = 0; i < picList.size(); i++) {
			showList.add(((String[]) picList.get(i))[1]);
		}
		Log.i("test", "size:" + showList.size());
		// the last row reloads the list
		showList.add(getString(R.string.i18_refresh));
		adapter = new OrderListAdapter(showList, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
				// With n items, showList has n+1 rows; for n = 3, position 3 reloads and position
				// 1 opens picList.get(1).
				if (position == showList.size() - 1) {
					loadPics();
				}
				else {
					Intent intent = new Intent(AdvApplyUploadPicListActivity.this, AdvApplyUploadPicActivity.class);
					Bundle b = new Bundle();
					// The receiving activity gets the order id under "advertisesupplyorderid" and
					// the item name under "itemname".
					b.putString("advertisesupplyorderid", ((String[]) picList.get(position))[0]);
					b.putString("itemname", ((String[]) picList.get(position))[1]);
					intent.putExtras(b);
					AdvApplyUploadPicListActivity.this.startActivity(intent);
				}

			}
		});

	}
}
