/*
 * Shows the stock serial numbers reported for one dealer on one date, fetched from a SOAP service
 * into a table. onCreate reuses a shared sliding-menu layout but keeps only one date picker and
 * the first list. It loads dealers asynchronously into that list and wires a search box that
 * narrows the list. Closing the menu runs queryReportedStockSn when the dealer or date differs
 * from the last query whose result was applied. selectedDealerId, lastQueriedDealerId and
 * lastQueriedDate are the state shared between the listeners.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class QueryStockSnUpedActivity extends BaseActivity{
	MyTableView reportTable;	

	
	
	
	private SlidingMenu slidingMenu;
	
	DatePicker beginDatePicker;
	private DatePicker endDatePicker;

	TextView noContentText;

	private GridView list2GridView;
	GridView list1GridView;

	private TextView list2NoContentText;
	TextView list1NoContentText;

	private EditText searchEditText;

	/**
	 * Holds the dealer names in the same order as dealers, so a grid position in the unfiltered
	 * adapter indexes both lists.
	 */
	ArrayList dealerNames;
	ArrayList dealers; //{id,name}
	String selectedDealerId;
	/**
	 * Holds the subset of dealers kept by the last filterDealers call, in original order, so grid
	 * positions map into it once a filter has run.
	 */
	List filteredDealers;
	/**
	 * Set only after a result is shown or found empty, and compared on menu close to skip
	 * repeating that query.
	 */
	String lastQueriedDealerId;
	String lastQueriedDate;
	/**
	 * Rebuilds the dealer grid from the names matching filter, case-insensitively, with null or
	 * empty keeping every dealer. For example, with names "Abc" and "Xyz", filter "ab" keeps only
	 * "Abc".
	 */
	void filterDealers(String filter){
		ArrayList filtered = new ArrayList();
		filteredDealers = new ArrayList();
		for(int i=0, ii = dealers == null ? 0 : dealers.size(); i < ii; i++){
			if(filter == null || filter.equals("") || AppHelper.containsIgnoreCase(((String[])dealers.get(i))[1], filter)){
				filteredDealers.add(dealers.get(i));
				filtered.add(((String[])dealers.get(i))[1]);
			}
		}
		// Selection moves to the first match; with no match selectedDealerId keeps its previous
		// value, even if that dealer is no longer listed.
		if(filteredDealers.size() > 0) selectedDealerId = ((String[])filteredDealers.get(0))[0];
		
		// A new adapter and listener replace the ones from onDealersLoaded, so a click now indexes
		// filteredDealers rather than dealers.
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this, filtered);
		list1GridView.setAdapter(adapter);
		list1GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				adapter.setSelectedPosition(position);
				selectedDealerId = ((String[])filteredDealers.get(position))[0];
			}
		});
	}
	
	/**
	 * Hides the unused parts of the shared menu layout, sets the date to today, wires the toggles
	 * and search, then starts the dealer load behind a progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		
		reportTable = (MyTableView) findViewById(R.id.table);		
		TextView tv = (TextView) findViewById(R.id.tvtitle);
		Button btn = (Button) findViewById(R.id.btnreturn);
		Button btnTopRight = (Button) findViewById(R.id.btnTopRightMenu);
		
		tv.setText(getString(R.string.i18_query_reported_stock_serial_num));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnTopRight.setVisibility(View.VISIBLE);
		btnTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();	
			}
		});	
		
		// The side menu holds the date picker and dealer list; its content comes from
		// slidermenu_date_2_list and it is attached after setContentView.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.slidermenu_date_2_list);
		slidingMenu.attachToActivity(this);
		
		final TextView tv1 = (TextView) findViewById(R.id.tv_begindate);
		TextView tv2 = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
		LinearLayout ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
		TextView tv_sort = (TextView) findViewById(R.id.tv_sort);
		noContentText = (TextView) findViewById(R.id.tv_table_nocontent);
		TextView tv3 = (TextView) findViewById(R.id.tv_list2_title);
		final TextView tv4 = (TextView) findViewById(R.id.tv_list1_title);
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_list2);
		final LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll_list1);
		tv4.setText(getString(R.string.i18_dealer));
		list2GridView = (GridView) findViewById(R.id.gv_list2);
		list1GridView = (GridView) findViewById(R.id.gv_list1);
		list2NoContentText = (TextView) findViewById(R.id.tv_list2_nocontent);
		list1NoContentText = (TextView) findViewById(R.id.tv_list1_nocontent);
		searchEditText = (EditText) findViewById(R.id.et_search1);
		
		// Hides the end date, second list, sorting controls and several spliters, since this
		// screen needs a single date and one list.
		endDatePicker.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		tv3.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		ll_sort.setVisibility(View.GONE);
		tv_sort.setVisibility(View.GONE);
		beginDatePicker.setVisibility(View.VISIBLE);
		tv1.setText(R.string.i18_date);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based like the month DatePicker.updateDate expects, so today's
		// date is shown as is.
		beginDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginDatePicker.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		findViewById(R.id.v_spliter2).setVisibility(View.GONE);
		findViewById(R.id.v_spliter3).setVisibility(View.GONE);
		findViewById(R.id.v_spliter6).setVisibility(View.GONE);
		findViewById(R.id.v_spliter7).setVisibility(View.GONE);
		findViewById(R.id.v_spliter8).setVisibility(View.GONE);
		findViewById(R.id.v_spliter9).setVisibility(View.GONE);
		
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// The Date constructor takes the year minus 1900 and a zero-based month, which
				// matches the picker's getYear and getMonth values.
				String date = f.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
				if(!selectedDealerId.equals(lastQueriedDealerId) || !date.equals(lastQueriedDate))queryReportedStockSn();
			}
		});
		
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Each text change rebuilds the grid and may change selectedDealerId.
				filterDealers(arg0.toString());				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll1.setVisibility(ll1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		
		// Id 0 gets the progress dialog built in onCreateDialog.
		showDialog(0);//show progress loading ...
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback() {
			
			@Override
			public void onDealersLoaded(List dealersLoaded) {
				dealerNames = new ArrayList();
				dealers = new ArrayList();
				// Starts empty rather than null so the comparison in onMenuClosed has a value once
				// dealers are loaded.
				selectedDealerId = "";
				for(int i = 0; i < dealersLoaded.size(); i++){
					dealers.add(new String[]{(String)((HashMap)dealersLoaded.get(i)).get("id"), (String)((HashMap)dealersLoaded.get(i)).get("name")});
					dealerNames.add(((HashMap)dealersLoaded.get(i)).get("name"));
				}
				// Defaults the selection to the first dealer so a query can run without a click.
				if(dealers.size() > 0)selectedDealerId = ((String[])dealers.get(0))[0];
				
				if(dealers.size() <= 0){
					list1NoContentText.setVisibility(View.VISIBLE);
					list1GridView.setVisibility(View.GONE);
				}else{
					list1NoContentText.setVisibility(View.GONE);
					list1GridView.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(QueryStockSnUpedActivity.this, dealerNames);
					list1GridView.setAdapter(adapter);
					list1GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							adapter.setSelectedPosition(position);
							selectedDealerId = ((String[])dealers.get(position))[0];
						}
					});
				}
				// removeDialog drops the cached dialog, so the next showDialog builds a fresh one.
				removeDialog(0);
			}
		}, "", true);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id, including 0 for the dealer load and 1 for the query, gets the same kind of
		// progress dialog.
		return AppHelper.createDefaultProgressDialog(this);
	}

	HashMap requestParams;
	/**
	 * Sends the selected dealer and the picker date to QueryReportedStockSn and fills the table
	 * from the rows that come back.
	 */
	void queryReportedStockSn(){
		showDialog(1);
		// Locale.US keeps the digits of the yyyy-MM-dd string in ASCII for the service.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final String date = f.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
		
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("dealerId", selectedDealerId);
		// Captured so that a selection change while the request is in flight does not alter what
		// is recorded as last queried.
		final String queriedDealerId = selectedDealerId;
		requestParams.put("date", date);
		
		Handler myMessageHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			
			@Override
			public void onStart() {
				// The progress dialog is removed as soon as the handler reports start, before the
				// result arrives.
				removeDialog(1);
			}
			
			@Override
			public void onResult(List data) {
				
				List readyToAdd = new ArrayList();
				// Index 0 is the header row; a reply holding only that row counts as empty and
				// shows the no-content text.
				for(int i = 1; i < data.size(); i++){
					readyToAdd.add(data.get(i));//不需要表头
				}
				if(readyToAdd.size() <= 0){
					noContentText.setVisibility(View.VISIBLE);
					reportTable.setVisibility(View.GONE);
					// An empty result is still recorded, so closing the menu again with the same
					// dealer and date does not query again.
					lastQueriedDealerId = queriedDealerId;
					lastQueriedDate = date;
				}else{
					noContentText.setVisibility(View.GONE);
					reportTable.setVisibility(View.VISIBLE);
					reportTable.setHeaders(getString(R.string.i18_querystocksnuped_titles));
					try {
						reportTable.setRows(readyToAdd);	
						lastQueriedDealerId = queriedDealerId;
						lastQueriedDate = date;
					} catch (ServiceException e) {
						// When setRows throws, the last query stays unchanged, so the next menu
						// close with the same dealer and date queries again.
						Toast.makeText(QueryStockSnUpedActivity.this.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}		
				}
			}
			
			@Override
			public void onRetry() {
				// Retry rebuilds the request from the current picker and selection, not from the
				// values of the failed call.
				queryReportedStockSn();
			}
			
			@Override
			public void onBack() {
				
			}
		}, false);
		// requestParams is a field, so each call replaces the map that the previous call used.
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "QueryReportedStockSn", requestParams, myMessageHandler);
	}
	
	
}
