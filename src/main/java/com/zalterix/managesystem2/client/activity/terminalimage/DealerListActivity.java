/*
 * Lists the dealers the user can choose, fetched over SOAP, and lets the user narrow the list with
 * a search box. Until data arrives, the list holds a single reload row. onResult fills dealers
 * with code/name pairs, shows the search box and calls filterDealers. filterDealers rebuilds
 * filteredDealers in step with the displayed names and rewires item clicks. The "key" extra
 * decides which screen a picked dealer opens, and the dealer's code is passed as "dealercode".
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerListActivity extends BaseActivity {

	/**
	 * Value of the "key" extra; "0", "1" and "2" each select a next screen, and any other value
	 * makes dealer clicks do nothing.
	 */
	private String mode;
	/**
	 * Each element is a String[] {code, name}; filteredDealers holds the subset now shown, in the
	 * same order as the list rows.
	 */
	private List dealers;
	private List filteredDealers;
	private EditText searchBox;
	private String serviceMethod;
	private HashMap params;
	private ListView listView;

	/**
	 * Shows dialog 0, sends the token to serviceMethod on the sale-handle service and hands the
	 * reply to the callback; onRetry calls loadDealers again, so each retry starts a new request
	 * with a new dialog.
	 */
	private void loadDealers() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// the service token is masked in the log
		Log.i("result", "serviceToken:"
				+ (AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result", "start");
		Handler resultHandler = SoapClient.createResultHandler(this,
				new ResultCallback() {
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {
						// output
						dealers.clear();
						// Result index 0 is skipped; each later row is read as "code,name", so
						// "D01,North Shop" becomes {"D01","North Shop"}. A row without a comma has
						// no [1] and throws.
						for (int i = 1; i < result.size(); i++) {

							dealers.add(new String[] {
									result.get(i).toString().split(",")[0],
									result.get(i).toString().split(",")[1] });
						}
						// The search box stays hidden until dealers have loaded, and passing null
						// shows every dealer.
						searchBox.setVisibility(View.VISIBLE);
						filterDealers(null);

					}

					@Override
					public void onRetry() {
						loadDealers();
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle), serviceMethod,
				params, resultHandler);

	}

	/**
	 * Keeps filteredDealers and names index-aligned so a clicked position maps straight to a
	 * dealer. With {D01,North Shop} and {D02,South Shop} and the text "South", only D02 is kept,
	 * and row 0 opens with dealercode "D02". null or "" keeps every dealer.
	 */
	private void filterDealers(String searchText) {
		ArrayList names = new ArrayList();
		filteredDealers = new ArrayList();

		for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
			if (searchText == null || searchText.equals("")
					|| AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1],
							searchText)) {
				filteredDealers.add(dealers.get(i));

				names.add(((String[]) dealers.get(i))[1]);

			}
		}
		Log.i("test", "size:" + names.size());
		StringListAdapter2 adapter = new StringListAdapter2(this, names);

		// Setting a new adapter and listener here also replaces the initial reload row and its
		// reload-on-click behaviour.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				Intent intent;
				Bundle bundle;
				if (mode.equals("0")) {
					intent = new Intent(DealerListActivity.this,
							AdvertisingIndexActivity.class);
					bundle = new Bundle();
					bundle.putString("dealercode",
							((String[]) filteredDealers.get(arg2))[0]);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mode.equals("1")) {
					intent = new Intent(DealerListActivity.this,
							TicketAddWebActivity.class);
					bundle = new Bundle();
					bundle.putString("dealercode",
							((String[]) filteredDealers.get(arg2))[0]);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mode.equals("2")) {
					intent = new Intent(DealerListActivity.this,
							TerminalInfoWebActivity.class);

					Bundle bundle1 = new Bundle();
					bundle1.putString("dealercode",
							((String[]) filteredDealers.get(arg2))[0]);
					intent.putExtras(bundle1);

					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dealer_list_withsearch2);
		listView = (ListView) findViewById(R.id.cornerListView);
		searchBox = (EditText) findViewById(R.id.et_search);
		Log.i("test", "globalvariable:"
				+ (AppHelper.cachedString == null ? "null" : "***"));
		searchBox.setVisibility(View.GONE);

		// getExtras() must be non-null and "key" must be present, because mode.equals is called on
		// each click.
		mode = getIntent().getExtras().getString("key");
		serviceMethod = "GetDealerlistWithoutAgentByUser";
		dealers = new ArrayList();

		// load dealers
		loadDealers();

		// Placeholder list until results arrive: a single reload row, and a click on any row calls
		// loadDealers again.
		ArrayList fixedItems = new ArrayList();
		fixedItems.add(getString(R.string.i18_reload));
		StringListAdapter2 adapter = new StringListAdapter2(this, fixedItems);
		this.listView.setAdapter(adapter);

		this.listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View arg1, int arg2,
					long arg3) {
				loadDealers();
			}
		});
		this.searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each text change rebuilds the filtered list from the full dealers list, so deleting
			// characters widens the match again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// search changed and filter dealers
				filterDealers(s.toString());
			}
		});

	}

	/** Create the default progress indicator. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; dialog 0 is the only one shown and removed by this screen.
		return AppHelper.createDefaultProgressDialog(this);
	}

}
