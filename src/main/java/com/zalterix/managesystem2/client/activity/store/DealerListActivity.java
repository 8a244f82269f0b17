/*
 * Shows the dealers returned by the sale service as a searchable list, and opens the member-info
 * screen for the tapped dealer. onCreate first installs a single reload row and hides the search
 * box, then starts loadDealers. When the reply arrives, loadDealers parses each row into a {code,
 * name} pair, shows the search box and calls filterDealers with no filter. Each change to the
 * search text calls filterDealers again, which rebuilds the adapter and the click handler. The
 * list of all dealers and the filtered list are held in fields shared by these steps.
 */
package com.zalterix.managesystem2.client.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealerListActivity extends BaseActivity {
	/**
	 * Every {code, name} pair parsed from the reply, in reply order.
	 */
	private List dealers;
	/**
	 * The pairs currently shown, kept in the same order as the adapter's rows so a clicked
	 * position indexes straight into it.
	 */
	private List filteredDealers;
	private ListView listView;
	private EditText searchBox;
	/**
	 * The caller's "key" extra; it decides what a dealer click does.
	 */
	private String source;
	private String action;
	private HashMap params;
	
	/**
	 * Shows progress dialog 0 and calls the action on the sale service with the cached service
	 * token; onRetry issues the same request again.
	 */
	private void loadDealers() {
		//添加progress dialog
		showDialog(0);
		
		//构造参数
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");

		//构造callback
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			public void onRetry() {
				loadDealers();
			}
			
			public void onResult(List result) {
				//循环展示list中内容
			    for(int i = 1; i < result.size(); i++) {
			    	// Splits a row on commas: "D01,Store A" becomes {"D01", "Store A"}; any fields
			    	// after the second are dropped.
			    	dealers.add(new String[] {result.get(i).toString().split(",")[0], result.get(i).toString().split(",")[1]});
			    }
			    // The search box is hidden until dealers are loaded.
			    searchBox.setVisibility(View.VISIBLE);
			    filterDealers(null);
			}
			
			public void onStart() {
				//移除progress dialog
				removeDialog(0);
			}
	    };
		
		Handler resultHandler = SoapClient.createResultHandler(this, callback, true);

	    SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), action, params, resultHandler);
	}
	
	/**
	 * Rebuilds filteredDealers and a parallel list of names. A null or empty filter keeps every
	 * dealer; otherwise a dealer stays only if its name contains the filter as a case-sensitive
	 * substring.
	 */
	private void filterDealers(String filter) {
		ArrayList<String> matchDealers = new ArrayList<String>();
		filteredDealers = new ArrayList();
		for(int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
			// Example: with names "Store A" and "Shop B" and the filter "A", only "Store A" is
			// kept, so position 0 maps to its code.
			if(filter == null || filter.equals("") || ((String[])dealers.get(i))[1].indexOf(filter) != -1) {
				filteredDealers.add(dealers.get(i));
				matchDealers.add(((String[])dealers.get(i))[1]);
			}
		}
		
		Log.i("test", "size:" + matchDealers.size());
		StringListAdapter2 stringListAdapter = new StringListAdapter2(this, matchDealers);
		// Replaces whatever adapter and listener were set before, including the reload row from
		// onCreate.
		listView.setAdapter(stringListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView listView, View view, int position, long id){
				// Only the "MemberinfoAppend" source does anything on click; any other source
				// ignores taps.
				if(source.equals("MemberinfoAppend")) {
					Intent intent = new Intent(DealerListActivity.this, MemberinfoAppendActivity.class);
					Bundle bundle = new Bundle();
					// The dealer code comes from filteredDealers, so it matches the row the user
					// sees after filtering.
					bundle.putString("dealercode", ((String[])filteredDealers.get(position))[0]);
					// Forwards the ware names this activity was started with.
					bundle.putString("warenames", getIntent().getStringExtra("warenames"));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dealer_list_withsearch2);
		
		listView = (ListView)findViewById(R.id.cornerListView);
		searchBox = (EditText) findViewById(R.id.et_search);

		searchBox.setVisibility(View.GONE);
		
		//初始化action
		source = getIntent().getExtras().getString("key");
		// The service action name used by loadDealers.
		action = "GetStoreAndDealerListByUser";
		
		//载入经销商列表
		dealers = new ArrayList();
		// The result comes back through a Handler, so onResult runs only after onCreate returns.
		// Its adapter then replaces the reload row set up below.
		loadDealers();
		
		//重新获取loadDealers
		ArrayList<String> options = new ArrayList<String>();  
		// Until the reply replaces the adapter, the list shows only this row, and tapping it
		// requests the dealers again.
		options.add(getString(R.string.i18_reload));  
		StringListAdapter2 stringListAdapter = new StringListAdapter2(this, options);
		listView.setAdapter(stringListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView listView, View view, int position, long id){
				//重新载入正确的经销商列表
				loadDealers();
			}
		});
		
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke.
				filterDealers(s.toString());
			}
		});
	}
	
	/**
	 * Every dialog id gets the same default progress dialog; this class only uses id 0.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this); 

	    return dialog;
	}
}
