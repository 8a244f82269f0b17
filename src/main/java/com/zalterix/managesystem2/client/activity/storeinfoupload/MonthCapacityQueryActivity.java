/*
 * Shows a table of month-capacity rows for a department and dealer picked in a side sliding menu.
 * On create, the department list loads over SOAP, and its result handler then loads the dealer
 * list, so the two requests always run in that order. Closing the menu sends a MonthCapacityQuery
 * with the current ids, but only when both ids are set and the pair differs from the last one that
 * was shown. departmentId, dealerId and the last* pair are the state shared between the list click
 * handlers, the menu-closed listener and the query callback.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.controls.SliderMenuAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthCapacityQueryActivity extends BaseActivity{
	/**
	 * 侧滑菜单
	 */
	private SlidingMenu slidingMenu;
	MyTableView tableView;
	TextView tableEmptyView;
	GridView departmentList;
	GridView dealerList;
	TextView departmentEmptyView;
	TextView dealerEmptyView;
	EditText searchEditText;
	
	/**
	 * Replaced with a fresh map by each request method, so each call sends only its own
	 * parameters.
	 */
	HashMap requestParams;
	/**
	 * Each entry is one comma-split server line: index 0 is the id and index 1 is the display
	 * name. Entry 0 is a local "no filter" row with an empty id.
	 */
	private ArrayList departmentRows;
	private ArrayList departmentNames;
	ArrayList dealerRows;
	ArrayList dealerNames;
	/**
	 * Subset of dealerRows matching the search text; positions in the dealer grid map into this
	 * list once a search has run.
	 */
	List filteredDealerRows;
	String departmentId;
	String dealerId;
	
	/**
	 * Department and dealer ids of the last query whose result was shown. Used to skip re-querying
	 * an unchanged selection when the menu closes.
	 */
	String lastDepartmentId;
	String lastDealerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button title_return = (Button) findViewById(R.id.btnreturn);
		Button title_topright = (Button) findViewById(R.id.btnTopRightMenu);		
		title.setText(getString(R.string.i18_week_capacity_query));
		title_return.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		//侧面板
		title_topright.setVisibility(View.VISIBLE);
		title_topright.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();				
			}
		});
		
		tableView = (MyTableView) findViewById(R.id.table);
		//侧滑菜单设置
    	slidingMenu = new SlidingMenu(this);
		// Numeric mode and touch-mode values are passed through as given to the sliding menu
		// widget.
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.storeinfoupload_dealer_department_slidermenu);
		slidingMenu.attachToActivity(this);				
		
		TextView tv1 = (TextView) findViewById(R.id.tv_list1_title);
		TextView tv2 = (TextView) findViewById(R.id.tv_list2_title);		
		departmentList = (GridView) findViewById(R.id.gv_list1);
		dealerList = (GridView) findViewById(R.id.gv_list2);
		departmentEmptyView = (TextView) findViewById(R.id.tv_list1_nocontent);
		dealerEmptyView = (TextView) findViewById(R.id.tv_list2_nocontent);
		tableEmptyView = (TextView) findViewById(R.id.tv_table_nocontent);
		
		tv1.setText(R.string.i18_depart);
		tv2.setText(R.string.i18_dealer);
		
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener(){
			@Override
			public void onMenuClosed() {
				// Both ids stay null until their lists load, and are then set to "" for no filter.
				// With last ids still null, the first close after loading queries, because
				// "".equals(null) is false. A second close with the same pair does nothing.
				if (departmentId == null || dealerId == null || (departmentId.equals(lastDepartmentId) && dealerId.equals(lastDealerId))) {
				} else {
					queryMonthCapacity();
				}
			}			
		});
		
		tv1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A visible no-content label means the list has nothing to show, so the title
				// click does not toggle the grid.
				if (departmentEmptyView.getVisibility() != View.GONE) {
					return;
				}
				
				if (departmentList.getVisibility() == View.VISIBLE) {
					departmentList.setVisibility(View.GONE);
				} else {
					departmentList.setVisibility(View.VISIBLE);
				}
			}
		});
		
		tv2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hides or shows the search box together with the dealer grid, since the search
				// only filters that grid.
				if (dealerEmptyView.getVisibility() != View.GONE) {
					return;
				}
				if (dealerList.getVisibility() == View.VISIBLE) {
					dealerList.setVisibility(View.GONE);
					searchEditText.setVisibility(View.GONE);
				} else {
					dealerList.setVisibility(View.VISIBLE);					
					searchEditText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		searchEditText = (EditText) findViewById(R.id.et_search2);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-filters on every keystroke, which also resets dealerId to the first match.
				filterDealers(s.toString());
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		// Starts the department, then dealer, loading chain. Until it finishes, the menu-closed
		// check blocks any query.
		loadDepartments();
	}
	
	private void loadDepartments() {
		// Dialog id 0 is the loading spinner for list requests; the callback's onStart removes it.
		showDialog(0);
		requestParams = new HashMap();
    	requestParams.put("serviceToken", AppHelper.cachedString);
    	Handler departmentHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				MonthCapacityQueryActivity.this.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				departmentNames = new ArrayList();
				departmentRows = new ArrayList();
				departmentNames.add(MonthCapacityQueryActivity.this.getString(R.string.i18_no_filter));
				departmentRows.add(new String[]{"", MonthCapacityQueryActivity.this.getString(R.string.i18_no_filter)});
				// Defaults the selection to no filter each time the list reloads.
				departmentId = "";
				// Starts at 1, so the first element of the result list is never used as a row.
				for (int i = 1; i < result.size(); i++) {
					String[] row = ((String)result.get(i)).split(",");
					departmentRows.add(row);
					departmentNames.add(row[1]);
				}
				
				if (departmentRows.size() <= 0) {
					departmentEmptyView.setVisibility(View.VISIBLE);
					departmentList.setVisibility(View.GONE);
					return;
				} else {
					departmentEmptyView.setVisibility(View.GONE);
					departmentList.setVisibility(View.VISIBLE);
				}
				
				final SliderMenuAdapter adapter = new SliderMenuAdapter(MonthCapacityQueryActivity.this, departmentNames);
				departmentList.setAdapter(adapter);
				departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.setSelectedPosition(position);
						departmentId = ((String[])departmentRows.get(position))[0];
						// Position 0 is the local no-filter row, whose id is already "". This
						// forces it explicitly.
						if (position == 0) {
							departmentId = "";
						}
					}
				});				
				
				// Loads dealers only after departments succeed, so both ids are set before the
				// user can trigger a query.
				loadDealers();
			}

			@Override
			public void onRetry() {
				// Retry reissues the whole chain from departments, which then reloads dealers too.
				loadDepartments();
			}

			@Override
			public void onBack() {
				MonthCapacityQueryActivity.this.finish();
			}
    	}, true);
    	
    	SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), 
    			"GetDepartmentByUser", requestParams, departmentHandler);
	}
	
	private void loadDealers() {
		showDialog(0);
		requestParams = new HashMap();
    	requestParams.put("serviceToken", AppHelper.cachedString);
    	requestParams.put("useid", "true");
    	Handler dealerHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				MonthCapacityQueryActivity.this.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				dealerNames = new ArrayList();
				dealerRows = new ArrayList();
				dealerNames.add(MonthCapacityQueryActivity.this.getString(R.string.i18_no_filter));
				dealerRows.add(new String[]{"", MonthCapacityQueryActivity.this.getString(R.string.i18_no_filter)});
				// Starts with no dealer filter, so closing the menu with both lists untouched
				// queries with two empty ids.
				dealerId = "";
				for (int i = 1; i < result.size(); i++) {
					String[] row = ((String)result.get(i)).split(",");
					dealerRows.add(row);
					dealerNames.add(row[1]);
				}
				
				if (dealerRows.size() <= 0) {
					dealerEmptyView.setVisibility(View.VISIBLE);
					dealerList.setVisibility(View.GONE);
					return;
				} else {
					dealerEmptyView.setVisibility(View.GONE);
					dealerList.setVisibility(View.VISIBLE);
				}
				
				final SliderMenuAdapter adapter = new SliderMenuAdapter(MonthCapacityQueryActivity.this, dealerNames);
				dealerList.setAdapter(adapter);
				dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter.setSelectedPosition(position);
						dealerId = ((String[])dealerRows.get(position))[0];
						if (position == 0) {
							dealerId = "";
						}
					}
				});
			}

			@Override
			public void onRetry() {
				loadDealers();
			}

			@Override
			public void onBack() {
				MonthCapacityQueryActivity.this.finish();
			}
    	}, true);
    	
    	SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), 
    			"GetDealerlistWithoutAgentByUser", requestParams, dealerHandler);
	}
	
	private void filterDealers(String key) {		
    	ArrayList dealerNames = new ArrayList();
    	filteredDealerRows = new ArrayList();
    	for (int i = 0; i < (dealerRows == null ? 0 : dealerRows.size()); i++) {
    		// A null or empty key keeps every row, including the no-filter row. Otherwise the row
    		// stays only when its name (index 1) contains the key, ignoring case.
    		if (key == null || key.equals("") || AppHelper.containsIgnoreCase(((String[])dealerRows.get(i))[1], key)) {    			
    			filteredDealerRows.add(dealerRows.get(i));
    			dealerNames.add(((String[])dealerRows.get(i))[1]);
    		}
    	}
    	
    	// Selects the first match automatically. With an empty key that is the no-filter row, so
    	// dealerId becomes "". With no match, dealerId keeps its previous value.
    	if (filteredDealerRows.size() > 0) {
    		dealerId = (String)((String[])filteredDealerRows.get(0))[0];
    	}	    	
    	
    	final SliderMenuAdapter adapter = new SliderMenuAdapter(this, dealerNames);
		dealerList.setAdapter(adapter);  
		dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				// Indexes filteredDealerRows, not dealerRows, because the grid now shows only
				// filtered names.
				dealerId = (String)((String[])filteredDealerRows.get(position))[0];						
			}
		});				
	}
	
	private void queryMonthCapacity() {
		// Dialog id 1 is the spinner for the capacity query; onCreateDialog builds the same
		// progress dialog for any id.
		showDialog(1);
		requestParams = new HashMap();
    	requestParams.put("serviceToken", AppHelper.cachedString);
    	requestParams.put("dealerid", dealerId);
    	requestParams.put("departmentid", departmentId);
		// Captures the ids sent with this request, so the last* pair records what was actually
		// queried even if the selection changes before the reply.
		final String queriedDealerId = dealerId;
		final String queriedDepartmentId = departmentId;
    	
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				MonthCapacityQueryActivity.this.removeDialog(1);
			}

			@Override
			public void onResult(List result) {
				List rows = new ArrayList();
				for (int i = 1; i < result.size(); i++) {
					rows.add(result.get(i));
				}
				// An empty result still counts as shown, so the same selection is not re-queried
				// on the next menu close.
				if (rows.size() <= 0) {
					tableEmptyView.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.GONE);
					lastDealerId = queriedDealerId;
					lastDepartmentId = queriedDepartmentId;
					return;
				} else {
					tableEmptyView.setVisibility(View.GONE);
					tableView.setVisibility(View.VISIBLE);
				}
				
				tableView.setHeaders(getString(R.string.i18_monthcapacity_titles));
				// If setRows throws, the last ids stay unchanged, so closing the menu again with
				// the same selection retries the query.
				try {
					tableView.setRows(rows);
					lastDealerId = queriedDealerId;
					lastDepartmentId = queriedDepartmentId;
				} catch (ServiceException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
	    	
			@Override
			public void onRetry() {
				queryMonthCapacity();
			}

			// Unlike the list loads, backing out of a failed query leaves the activity open.
			@Override
			public void onBack() {
			}
    	}, false);
    	
    	SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), 
    			"MonthCapacityQuery", requestParams, handler);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
