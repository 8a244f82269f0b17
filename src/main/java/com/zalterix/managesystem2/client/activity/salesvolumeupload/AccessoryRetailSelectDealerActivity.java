/*
 * Lets the user pick a dealer before entering an accessory retail order. The list first shows a
 * single reload entry. loadDealers fetches dealers over SOAP into dealerList as {id, name,
 * warehouses} arrays; it runs 100 ms after onCreate and again whenever that entry is clicked. On
 * success showSearchBox reveals the search field and lists all dealers, and each text change
 * refilters them by name. Clicking a dealer starts AccessoryRetailActivity with that dealer's id,
 * name and warehouse string as extras.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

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
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.StringListAdapter2;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 精品零售选择经销商
 */
public class AccessoryRetailSelectDealerActivity extends BaseActivity {
	HashMap requestParams;
	private TextView tipText;
	EditText searchInput;
	private ListView dealerListView;
	List dealerList;
	private List filteredDealers;
	
	void loadDealers(){
		// dealerList is replaced on each load, so a retry or reload does not append duplicates to
		// earlier results.
		this.dealerList = new ArrayList();
		this.showDialog(0);
		
		this.requestParams=new HashMap();
		
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("dealerType", "1");
		requestParams.put("dealeridForParent", "");
		// The token is masked in the log, which records only whether it is null.
		Log.i("result","serviceToken:"+ (AppHelper.cachedString == null ? "null" : "***"));
		Log.i("result","start");
		Handler handlerOrderUpload = SoapClient
		.createResultHandler(this, new SoapClient.ResultCallback() {

			@Override
			public void onRetry() {
				loadDealers();
			}

			@Override
			public void onResult(List result) {
				// each row: "id,name,warehouses"
				for (int i=1;i<result.size();i++){
					dealerList.add(new String[]{((String)result.get(i)).toString().split(",", -1)[0] , ((String)result.get(i)).toString().split(",", -1)[1] ,((String)result.get(i)).toString().split(",", -1)[2] });
				}
				
				showSearchBox();
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}

		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_dealer), "GetDealerNoContainIsStoreWithWarehouse", requestParams,handlerOrderUpload);
	
	}
	
	/**
	 * Rebuilds the list on every call and keeps filteredDealers parallel to the displayed names,
	 * so a clicked position i picks the matching dealer. A null or empty filter keeps every
	 * dealer; otherwise the name must contain the filter, ignoring case.
	 */
	final void filterDealers(String filter) {
		ArrayList<String> filteredStrings = new ArrayList<String>();
		filteredDealers = new ArrayList();
		for (int i = 0, j = (dealerList == null ? 0 : dealerList.size()); i < j; i++) {				
			if (filter == null || filter.equals("") || AppHelper.containsIgnoreCase(((String[]) dealerList.get(i))[1], filter)) {
				filteredDealers.add(dealerList.get(i));
				filteredStrings.add(((String[]) dealerList.get(i))[1]);
			}
		}
		Log.i("test", "size:" + filteredStrings.size());
		StringListAdapter2 dealersAdapter = new StringListAdapter2(this, filteredStrings);
		dealerListView.setAdapter(dealersAdapter);
		// This listener replaces the reload listener set in onCreate, so clicks now open the order
		// screen instead of reloading.
		dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView adapterView, View view,
											int i, long l) {
										Intent intent = new Intent(
												AccessoryRetailSelectDealerActivity.this,
												AccessoryRetailActivity.class);
										Bundle bb = new Bundle();
										bb.putString("dealerid",
												((String[]) filteredDealers.get(i))[0]);
										bb.putString("dealer",
												((String[]) filteredDealers.get(i))[1]);
										bb.putString("warehouse",
												((String[]) filteredDealers.get(i))[2]);
										intent.putExtras(bb);

										startActivity(intent);
									}
								});
	}
	
	void showSearchBox() {		
		this.searchInput.setVisibility(View.VISIBLE);
		this.filterDealers(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dealer_list_withsearch2);
		
		// titlebar
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		
		tvtitle.setText(this.getString(R.string.i18_dealer));
		
		btnreturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccessoryRetailSelectDealerActivity.this.finish();
			}
		});
		
		this.dealerListView = (ListView) this.findViewById(R.id.cornerListView);
		this.searchInput = (EditText) this.findViewById(R.id.et_search);
		this.tipText = (TextView) this.findViewById(R.id.tv_tip);

		// The search box stays hidden until a dealer load succeeds, since there is nothing to
		// filter before then.
		this.searchInput.setVisibility(View.GONE);		
		this.tipText.setText(this.getString(R.string.i18_please_select_dealer));
		
		// Until dealers load, the list holds one reload entry, and clicking any row calls
		// loadDealers.
		ArrayList<String> filteredStrings = new ArrayList();
		filteredStrings.add(this.getString(R.string.i18_reload));
		StringListAdapter2 dealersAdapter = new StringListAdapter2(this, filteredStrings);
		this.dealerListView.setAdapter(dealersAdapter);
		
		this.dealerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {									
									public void onItemClick(AdapterView adapterView, View view,
											int i, long l) {
										
										loadDealers();
									}
								});
		
		this.searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				filterDealers(s.toString());
			}
		});
		
		
		// The first load is posted on this thread's Handler to run 100 ms later rather than inside
		// onCreate.
		Handler handler = new Handler();		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDealers();
			}
		}, 100);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int i) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
