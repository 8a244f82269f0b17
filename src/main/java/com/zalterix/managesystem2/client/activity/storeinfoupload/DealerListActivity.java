/*
 * Lists dealers for one of several tasks and opens the task screen for the dealer the user taps.
 * The "key" extra sets pageType, which picks both the data source in loadDealers and the target
 * activity in the click handler. Each load appends code/name arrays to dealers, and then
 * filterDealers rebuilds the parallel filteredDealers and filteredNames lists along with a fresh
 * adapter. The search box is shown once a load finishes and reruns that filter on every text
 * change. Pull-to-refresh clears the dealer cache and the list before it reloads.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerListActivity extends BaseActivity
{
	private HashMap params;
	private CornerListView listView;
	/**
	 * Each entry is a String[] holding the dealer code and then the name; when pageType is "4" a
	 * third element holds the upload flag.
	 */
	private List dealers;
	/**
	 * This list is indexed in step with filteredNames, so a list position selects the matching
	 * dealer here.
	 */
	private List filteredDealers;
	private List filteredNames;
	private StringListAdapter adapter;
	/**
	 * IndexActivity sends "0", "2", "4", "7", "8" or "9"; the click handler also handles "1", "3",
	 * "6" and "SetInterminallistWebActivity".
	 */
	private String pageType;
	private String serviceMethod;
	private EditText searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dealer_list_withsearch);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button buttonBack = (Button) findViewById(R.id.btnreturn);
		tvTitle.setText(getString(R.string.i18_dealer));
  		
		buttonBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		listView = (CornerListView) findViewById(R.id.cornerListView);

		searchBox = (EditText) findViewById(R.id.et_search);
		Log.i("test", "globalvariable:***");
		// The search box stays hidden until a load callback makes it visible.
		searchBox.setVisibility(View.GONE);

		pageType = this.getIntent().getExtras().getString("key");

		listView.attachHeader(com.zalterix.managesystem2.client.activity.storeinfoupload.DealerListActivity.this,
				(ScrollView) findViewById(R.id.rootView), new CornerListView.RefreshListener()
				{
					public void onRefresh()
					{
						// dealers is cleared before reloading because every load callback appends
						// to it, so without the clear each refresh would list every dealer twice.
						DealerCache.clearDealerCache(DealerListActivity.this);
						dealers.clear();
						loadDealers();
					}

					public void onLoadMore()
					{
						// This sends the current filtered names to the adapter again; no new data
						// is fetched.
						adapter.setNames(filteredNames);
					}
				});
		searchBox.setVisibility(View.GONE);

		// The list is created before loadDealers, which appends to it, and before any refresh can
		// clear it.
		dealers = new ArrayList();

		loadDealers();

		searchBox.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterDealers(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The source depends on pageType: "4" calls the SOAP method directly,
	 * "SetInterminallistWebActivity" uses DealerCache.loadDealers with "1", "0" uses
	 * DealerCache.loadDealersFiltered, and any other value uses DealerCache.loadDealers with "".
	 * Each DealerCache callback reads the "code" and "name" keys of every map into a code/name
	 * pair.
	 */
	private void loadDealers() {
		if (!this.pageType.equals("4")) {
			if (this.pageType.equals("SetInterminallistWebActivity")) {
				showDialog(0);
				DealerCache.loadDealers(this, new DealerCache.DealerCallback() {
					public void onDealersLoaded(List result) {
						for (int i = 0; i < result.size(); i++) {
							String[] code_name = new String[2];
							code_name[0] = ((String) ((HashMap) result.get(i)).get("code"));
							code_name[1] = ((String) ((HashMap) result.get(i)).get("name"));
							DealerListActivity.this.dealers.add(code_name);
						}
						DealerListActivity.this.searchBox.setVisibility(View.VISIBLE);
						// filterDealers(null) keeps every dealer, so the full list shows first;
						// then the progress dialog and the refresh header are closed.
						DealerListActivity.this.filterDealers(null);
						DealerListActivity.this.removeDialog(0);
						DealerListActivity.this.listView.finishRefresh();
					}
				}, "1");
			} else if (this.pageType.equals("0")) {
				showDialog(0);
				DealerCache.loadDealersFiltered(this, new DealerCache.DealerCallback() {
					public void onDealersLoaded(List result) {
						for (int i = 0; i < result.size(); i++) {
							String[] code_name = new String[2];
							code_name[0] = ((String) ((HashMap) result.get(i)).get("code"));
							code_name[1] = ((String) ((HashMap) result.get(i)).get("name"));
							DealerListActivity.this.dealers.add(code_name);
						}
						DealerListActivity.this.searchBox.setVisibility(View.VISIBLE);
						DealerListActivity.this.filterDealers(null);
						DealerListActivity.this.removeDialog(0);
						DealerListActivity.this.listView.finishRefresh();
					}
				}, "", false, true);
			} else {
				showDialog(0);
				DealerCache.loadDealers(this, new DealerCache.DealerCallback() {
					public void onDealersLoaded(List result) {
						for (int i = 0; i < result.size(); i++) {
							String[] code_name = new String[2];
							code_name[0] = ((String) ((HashMap) result.get(i)).get("code"));
							code_name[1] = ((String) ((HashMap) result.get(i)).get("name"));
							DealerListActivity.this.dealers.add(code_name);
						}
						DealerListActivity.this.searchBox.setVisibility(View.VISIBLE);
						DealerListActivity.this.filterDealers(null);
						DealerListActivity.this.removeDialog(0);
						DealerListActivity.this.listView.finishRefresh();
					}
				}, "");
			}
		} else {
			this.serviceMethod = "GetDealerListWithGpsIsUpByUser";

			showDialog(0);
			// A new map is built on each call, so a retry reads the token again from
			// AppHelper.cachedString.
			this.params = new HashMap();
			this.params.put("serviceToken", AppHelper.cachedString);
			Log.i("result", "serviceToken:***");
			Log.i("result", "start");
			Handler h = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
				public void onResult(List result) {
					// The loop starts at 1 and skips the reply's first element; each later element
					// is one comma-separated dealer row.
					for (int i = 1; i < result.size(); i++) {
						if (DealerListActivity.this.pageType.equals("4")) {
							// The -1 limit keeps trailing empty fields: "D1,Store," splits into
							// three parts with an empty upload flag, while the default split would
							// drop that flag and leave only two parts.
							DealerListActivity.this.dealers.add(new String[] {
									((String) result.get(i)).toString().split(",", -1)[0], //dealer code
									((String) result.get(i)).toString().split(",", -1)[1], //dealer name
									((String) result.get(i)).toString().split(",", -1)[2] //is Upload
							});
						} else
							DealerListActivity.this.dealers.add(new String[] {
									((String) result.get(i)).toString().split(",")[0],
									((String) result.get(i)).toString().split(",")[1] });
					}
					DealerListActivity.this.searchBox.setVisibility(View.VISIBLE);
					DealerListActivity.this.filterDealers(null);
				}

				public void onRetry() {
					// A retry runs the whole load again, including showing a new progress dialog.
					DealerListActivity.this.loadDealers();
				}

				@Override
				public void onStart() {
					// The progress dialog and the refresh header are closed here rather than in
					// onResult.
					DealerListActivity.this.removeDialog(0);
					DealerListActivity.this.listView.finishRefresh();
				}
			}, true);
			SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), this.serviceMethod, this.params, h);
		}
	}

	/**
	 * Rebuilds the visible list from dealers, keeping the entries whose name (element 1) contains
	 * text, ignoring case; null or "" keeps every entry. For example, text "ab" keeps both "Cabot"
	 * and "ABC".
	 */
	private void filterDealers(String text) {
		// The previous adapter is flagged as destroyed before it is replaced.
		if (this.adapter != null) this.adapter.destroyed = true;
		this.filteredDealers = new ArrayList();
		this.filteredNames = new ArrayList();
		// A null dealers list counts as empty.
		for (int i = 0; i < (this.dealers == null ? 0 : this.dealers.size()); i++)
		{
			if ((text == null) || (text.equals("")) || (AppHelper.containsIgnoreCase(((String[])this.dealers.get(i))[1], text)))
			{
				this.filteredDealers.add(this.dealers.get(i));

				if (this.pageType.equals("4")) {
					// For page type "4" the label is the name followed directly by the upload
					// flag, with no separator.
					this.filteredNames.add(((String[])this.dealers.get(i))[1] + ((String[])this.dealers.get(i))[2]);
				} else {
					this.filteredNames.add(((String[])this.dealers.get(i))[1]);
				}
			}
		}

		// The adapter starts empty and receives the names through setNames after it is attached to
		// the list view.
		this.adapter = new StringListAdapter(this, new ArrayList());
		listView.setAdapter(this.adapter);
		this.adapter.attachListView(listView);
		this.adapter.setNames(this.filteredNames);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each branch sends the tapped dealer's code as "dealercode". The position indexes
				// filteredDealers, which is in the same order as filteredNames on screen. Page
				// type "0" leads to the date selection screen.
				if (DealerListActivity.this.pageType.equals("0")) {
					Intent intent = new Intent(DealerListActivity.this, DailyInfoUploadSelectDateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("1")) {
					Intent intent = new Intent(DealerListActivity.this, WeeklyCapacityUploadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("2")) {
					Intent intent = new Intent(DealerListActivity.this, QueryDealerInfoResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("3")) {
					Intent intent = new Intent(DealerListActivity.this, UploadStorePictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("4")) {
					Intent intent = new Intent(DealerListActivity.this, StoresGpsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("6")) {
					Intent intent = new Intent(DealerListActivity.this, MaintainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("7")) {
					Intent intent = new Intent(DealerListActivity.this, MaintainQueryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("8")) {
					Intent intent = new Intent(DealerListActivity.this, StockoutActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("9")) {
					Intent intent = new Intent(DealerListActivity.this, StockoutQueryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				} else if (DealerListActivity.this.pageType.equals("SetInterminallistWebActivity")) {
					Intent intent = new Intent(DealerListActivity.this, SetInterminallistWebActivity.class);					
					Bundle bundle = new Bundle();
					bundle.putString("dealercode", ((String[])DealerListActivity.this.filteredDealers.get(position))[0]);
					intent.putExtras(bundle);
					DealerListActivity.this.startActivity(intent);
				}
			}
		});
	}

	protected Dialog onCreateDialog(int dialogId)
	{
		// Every dialog id gets the same default progress dialog, and this class uses only id 0.
		return AppHelper.createDefaultProgressDialog(DealerListActivity.this);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter's flags follow the activity's lifecycle: destroyed is set here, and paused
		// is set and cleared below.
		if (this.adapter != null) this.adapter.destroyed = true;
	}

	protected void onPause()
	{
		super.onPause();
		if (this.adapter != null) this.adapter.paused = true;
	}

	protected void onResume()
	{
		super.onResume();
		if (this.adapter != null) this.adapter.paused = false;
	}
}
