/*
 * Shows a table of e-card registration results for a chosen dealer and date range, fetched through
 * the QueryEcardRegRate SOAP call. The date pickers, dealer grid and search box live in a sliding
 * menu; closing the menu re-runs the query only when the dates or dealerId differ from the last
 * query that was handled. The dealer list comes from DealerCache, with a "no filter" row first
 * that has an empty id. The search box and grid taps both set dealerId, which queryRegRate reads
 * when it builds the request. The lastDealerId, lastBeginDate and lastEndDate fields record the
 * last handled query and are compared on each menu close.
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

public class EcardRegRateActivity extends BaseActivity {
	DatePicker beginPicker, endPicker;
	GridView dealerGrid;
	TextView noContentView, tableNoContentView;
	
	private EditText searchEdit;
	
	MyTableView reportTable;
	private SlidingMenu slidingMenu;
    /**
     * Each dealerRows entry is {id, name}, and dealerNames holds the same names in the same order
     * for the grid adapter.
     */
    ArrayList dealerRows, dealerNames;
    /**
     * Rows currently shown in the grid after a search; grid positions index into it once
     * filterDealers has run.
     */
    List filteredRows;
    
    SoapClient.ResultCallback queryCallback;
    HashMap queryParams;
    /**
     * The last* fields stay null until the first query is handled. Because equals(null) is false,
     * the first menu close always triggers a query.
     */
    String dealerId, lastDealerId, lastBeginDate, lastEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		
		TextView tvtitle = (TextView)findViewById(R.id.tvtitle);  
		Button btnreturn = (Button)findViewById(R.id.btnreturn);  
		Button btnTopRightMenu = (Button)findViewById(R.id.btnTopRightMenu);
		
		tvtitle.setText(getString(R.string.i18_register_result_query));  
		btnreturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回上一页面
				finish();					
			}
		});
		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();	
			}
		});
		
		reportTable = (MyTableView)findViewById(R.id.table);
		
		/**************** 初始化滑出菜单 ****************/
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
        slidingMenu.enableShadow();
        // 设置滑动菜单的阴影
        slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		slidingMenu.attachToActivity(this);
		
		/***** 引用侧边栏控件 *****/
		TextView tvBeginDate = (TextView)findViewById(R.id.tv_begindate);
		TextView tvEndDate = (TextView)findViewById(R.id.tv_enddate);
		beginPicker = (DatePicker)findViewById(R.id.dp_begindate);
		endPicker = (DatePicker)findViewById(R.id.dp_enddate);
		dealerGrid = (GridView)findViewById(R.id.gv_dealerlist);
		
		noContentView = (TextView)findViewById(R.id.tv_nocontent);
		tableNoContentView = (TextView)findViewById(R.id.tv_table_nocontent);
		
		// 查询条件有变化时重新查询
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {		
			@Override
			public void onMenuClosed() {
				beginPicker.clearFocus();
				
				// Dates are formatted as yyyy-MM-dd with a fixed US locale so the text does not
				// vary with the device locale.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	            // The Date(int, int, int) constructor expects years since 1900, so a picker year Y
	            // is passed as Y - 1900. DatePicker's zero-based month matches the constructor's
	            // month argument as is.
	            String beginDate = df.format(new Date(beginPicker.getYear() - 1900, beginPicker.getMonth(), beginPicker.getDayOfMonth()));
	            
	            endPicker.clearFocus();
	            String endDate = df.format(new Date(endPicker.getYear() - 1900, endPicker.getMonth(), endPicker.getDayOfMonth()));
	            
	            // A query runs only if the begin date, end date or dealer differs from the last
	            // handled query, so closing the menu without changes sends no request.
	            if(!beginDate.equals(lastBeginDate) || !endDate.equals(lastEndDate) || !dealerId.equals(lastDealerId)) 
	                queryRegRate();
			}
		});
				
		// 设置日期控件
		Calendar cal = Calendar.getInstance();
		// The range starts at the first day of the current month and ends today.
		beginPicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this, beginPicker);
		
		endPicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
		AppHelper.hideKeyboardOnFocusLoss(this, endPicker);
		
		tvBeginDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(beginPicker.getVisibility() == View.VISIBLE)
					beginPicker.setVisibility(View.GONE);
				else
					beginPicker.setVisibility(View.VISIBLE);
			}
		});
		
		tvEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(endPicker.getVisibility() == View.VISIBLE)
					endPicker.setVisibility(View.GONE);
				else
					endPicker.setVisibility(View.VISIBLE);
			}
		});
		
		searchEdit = (EditText)findViewById(R.id.et_search);
		searchEdit.setVisibility(View.VISIBLE);
		
		// 绑定搜索事件
        searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterDealers(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Dialog 0 covers the dealer load and is removed at the end of onDealersLoaded.
		showDialog(0);
		
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback() {		
			@Override
			public void onDealersLoaded(List dealers) {
				dealerNames = new ArrayList();
				dealerRows = new ArrayList();
				dealerNames.add(getString(R.string.i18_no_filter));
				// The "no filter" row carries an empty id, and dealerId starts empty to match it.
				dealerRows.add(new String[] {"", getString(R.string.i18_no_filter)});
				dealerId = "";
				
				for(int i = 0; i < dealers.size(); i++) {
					dealerRows.add(new String[] {(String)((HashMap)dealers.get(i)).get("id"), (String)((HashMap)dealers.get(i)).get("name")});
					dealerNames.add(((HashMap)dealers.get(i)).get("name"));
				}
				
				if(dealerRows.size() <= 0) {
					noContentView.setVisibility(View.VISIBLE);
					dealerGrid.setVisibility(View.GONE);
				} else {
					noContentView.setVisibility(View.GONE);
					dealerGrid.setVisibility(View.VISIBLE);
					
					final SliderMenuAdapter adapter = new SliderMenuAdapter(EcardRegRateActivity.this, dealerNames);
					dealerGrid.setAdapter(adapter);
					dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view, int position, long id) {
							adapter.setSelectedPosition(position);
							// Before any search, the grid shows dealerRows, so the position
							// indexes it directly; after a search, filterDealers installs a
							// handler that reads filteredRows.
							dealerId = ((String[])dealerRows.get(position))[0];
							
							if(position == 0)
								dealerId = "";
						}	
					});
				}
				
				removeDialog(0);
			}
		}, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
	}
	
	private void filterDealers(String keyword) {
		ArrayList listItems = new ArrayList();
		filteredRows = new ArrayList();
                
        // 按关键词搜索
        for(int i = 0; i < (dealerRows == null ? 0 : dealerRows.size()); i++) {
            if(keyword == null || keyword.equals("") || AppHelper.containsIgnoreCase(((String[])dealerRows.get(i))[1], keyword)) {
            	filteredRows.add(dealerRows.get(i));
            	listItems.add(((String[])dealerRows.get(i))[1]);
            }
        }
        
    	// The first match becomes the current dealer, so closing the menu after a search queries
    	// that dealer even without a tap. No match leaves dealerId unchanged.
    	if(filteredRows.size() > 0)
    		dealerId = ((String[])filteredRows.get(0))[0];
        
    	// A new adapter replaces the old one, so any earlier highlighted selection is not carried
    	// over.
    	final SliderMenuAdapter adapter = new SliderMenuAdapter(this, listItems);
        dealerGrid.setAdapter(adapter);
        dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				dealerId = ((String[])filteredRows.get(position))[0];
			}	
		});
	}
	
	private void queryRegRate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        final String beginDate = df.format(new Date(beginPicker.getYear() - 1900, beginPicker.getMonth(), beginPicker.getDayOfMonth()));
        final String endDate = df.format(new Date(endPicker.getYear() - 1900, endPicker.getMonth(), endPicker.getDayOfMonth()));
		
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		queryParams.put("dealerid", dealerId);
		// Keeps the id that was sent. dealerId can change while the request is in flight, and the
		// last* fields must record what was actually queried.
		final String queriedDealerId = dealerId;
		queryParams.put("begindate", beginDate);
        queryParams.put("enddate", endDate);
        
        queryCallback = new SoapClient.ResultCallback() {
			
			@Override
			public void onStart() {
				removeDialog(1);				
			}
			
			@Override
			public void onRetry() {
				// A retry rebuilds the request from the current picker values and dealerId, not
				// the values of the failed attempt.
				queryRegRate();		
			}
			
			@Override
			public void onResult(List result) {
				List rows = new ArrayList();
				
				// Index 0 of the result is skipped; only entries from 1 on become table rows.
				for(int i = 1; i < result.size(); i++)
					rows.add(result.get(i));
				
				// An empty result still counts as handled, so the same conditions are not
				// re-queried on the next menu close.
				if(rows.size() <= 0) {
					tableNoContentView.setVisibility(View.VISIBLE);
					reportTable.setVisibility(View.GONE);
					
					// 保存查询记录
					lastDealerId = queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					
					return;
				}
				
				tableNoContentView.setVisibility(View.GONE);
				reportTable.setVisibility(View.VISIBLE);
				reportTable.setHeaders(getString(R.string.i18_ecardregrate_titles));
				
				// The query is recorded only if setRows accepts the rows. If it throws
				// ServiceException, a toast shows the message and the last* fields keep their old
				// values, so the next menu close queries again.
				try {
					reportTable.setRows(rows);
					
					// 保存查询记录
					lastDealerId = queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
				} catch (ServiceException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
            public void onBack() {

            }
        };
        
        // Dialog 1 stays up until onStart removes it.
        showDialog(1);
        Handler handler = SoapClient.createResultHandler(this, queryCallback, false);
        
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "QueryEcardRegRate", queryParams, handler);
	}
	
	@Override  
    protected Dialog onCreateDialog(int id){
		// Every dialog id gets a progress dialog tied to whatever queryCallback holds when it is
		// created.
		return AppHelper.createProgressDialog(this, queryCallback);
	}
}
