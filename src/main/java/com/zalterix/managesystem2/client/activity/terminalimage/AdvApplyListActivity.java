/*
 * Lets the user pick a dealer from a searchable list and opens AdvApplyActivity for that dealer.
 * loadDealers asks the dealer service for "GetDealerWithWarehouse" and turns each reply line after
 * the first into an {id, name, warehouse} entry. filter then shows the names that match the search
 * text. Until a reply arrives the list holds a single reload row. filter keeps filteredList in the
 * same order as the visible rows, so a tapped row index picks the matching entry.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class AdvApplyListActivity extends BaseActivity {

	/**
	 * Each entry is a String[3] of {dealer id, dealer name, warehouse code}; loadDealers replaces
	 * it with a new list on every load, and filter reads it on every keystroke.
	 */
	List dealerList;
	HashMap params;
	private EditText searchEdit;
	private CornerListView listView;
	private TextView tipText;
	/**
	 * Holds the dealers that passed the last filter, in the same order as the rows on screen, so
	 * row i maps to filteredList.get(i).
	 */
	private List filteredList;

	/**
	 * Resets dealerList before the request, so a reload replaces the old dealers instead of
	 * appending to them; dialog 0, built by onCreateDialog, stays up until the callback's onStart
	 * removes it.
	 */
	void loadDealers() {
		dealerList = new ArrayList();
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// Sends dealerType "1" and an empty parent dealer id as fixed values; only the token comes
		// from AppHelper.cachedString.
		params.put("dealerType", "1");
		params.put("dealeridForParent", "");
		Log.i("result", "serviceToken: ***");
		Log.i("result", "start");
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// Starts at index 1, so the first reply element is skipped; for example, the line
				// "7,North,W01" becomes {"7", "North", "W01"}, and a line with fewer than two
				// commas has no index 2 and throws.
				for (int i = 1; i < result.size(); i++) {
					// split with a negative limit keeps trailing empty fields, so "7,Name," gives
					// three parts with an empty third field.
					dealerList.add(new String[] { ((String) result.get(i)).toString().split(",", -1)[0], ((String) result.get(i)).toString().split(",", -1)[1], ((String) result.get(i)).toString().split(",", -1)[2] });
				}
				// A null filter lists every dealer, whatever text is already in the search box.
				filter(null);
			}

			@Override
			public void onRetry() {
				// Retrying runs the whole load again, including the reset of dealerList.
				loadDealers();
			}

		}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerWithWarehouse", params, handler);
	}

	/**
	 * Null or "" matches every dealer; any other text keeps dealers whose name contains it as a
	 * case-sensitive substring, so "or" matches "North" but not "NORTH"; each call installs a
	 * fresh adapter and click listener.
	 */
	void filter(String str) {
		List showList = new ArrayList();
		filteredList = new ArrayList();

		// The null check lets typing before the first reply run safely, but it then shows an empty
		// list in place of the reload row.
		for (int i = 0; i < (dealerList == null ? 0 : dealerList.size()); i++) {
			//dealerid ,dealer , warehousecode
			if (str == null || str.equals("")) {
				filteredList.add(dealerList.get(i));
				showList.add(((String[]) dealerList.get(i))[1]);
			}
			else {
				if (((String[]) dealerList.get(i))[1].indexOf(str) != -1) {
					filteredList.add(dealerList.get(i));
					showList.add(((String[]) dealerList.get(i))[1]);
				}

			}

		}
		Log.i("test", "size:" + showList.size());
		StringListAdapter adapter = new StringListAdapter(this, showList);
		listView.setAdapter(adapter);
		// This listener replaces the reload listener set in onCreate and reads filteredList when
		// the tap happens.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView adapterView, View view, int index, long arg3) {

				Intent intent = new Intent(AdvApplyListActivity.this, AdvApplyActivity.class);
				Bundle b = new Bundle();
				b.putString("dealerid", ((String[]) filteredList.get(index))[0]);
				b.putString("dealer", ((String[]) filteredList.get(index))[1]);
				b.putString("warehouse", ((String[]) filteredList.get(index))[2]);
				intent.putExtras(b);
				AdvApplyListActivity.this.startActivity(intent);

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dealer_advapplyfor_list);
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		searchEdit = (EditText) findViewById(R.id.et_search);
		tvtitle.setText(getString(R.string.i18_dealer));
		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (CornerListView) findViewById(R.id.cornerListView);
		tipText = (TextView) findViewById(R.id.tv_tip);
		tipText.setText(getString(R.string.i18_please_select_dealer));
		// Every edit to the search text rebuilds the list through filter.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Shows a single reload row until the dealers arrive; tapping it starts loadDealers again.
		List orderList = new ArrayList();

		orderList.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(this, orderList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView l, View v, int position, long id) {
				loadDealers();
			}

		});
		// 延迟100毫秒加载客户列表
		new Handler().postDelayed(new Runnable() {

			// The Handler is created on the UI thread, so this runs on that thread after onCreate
			// has returned.
			@Override
			public void run() {

				loadDealers();
			}

		}, 100);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
