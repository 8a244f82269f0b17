/*
 * Lets the user pick a date range, a dealer and a product type in a sliding side menu, then shows
 * the matching sales volume rows in a table. Dealers arrive asynchronously from DealerCache and
 * fill a grid that the search box re-filters. Grid taps, searches and the product buttons only
 * change fields such as selectedDealerId and waresType. Closing the menu is what triggers a query:
 * the current choices are compared with the values recorded by the last answered query, and only a
 * difference starts queryMonthlySales, whose SOAP callback fills the table and records new last
 * values. The destroyed flag stops late callbacks from touching views after onDestroy.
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

public class SalesVolumeQueryActivity extends BaseActivity implements android.view.View.OnClickListener{
	private SlidingMenu slidingMenu ;
	private EditText searchEdit;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	GridView dealerGrid;
	TextView noContentView;
	TextView tableNoContentView;
	
	private TextView productTypeView;
	private View productTypeLayout;
	private TextView allButton;
	private TextView phoneButton;
	private TextView iotButton;
	
	MyTableView resultTable;
	HashMap params;
	/**
	 * dealers holds {id, name} String pairs and dealerNames the same names in the same order, so a
	 * grid position indexes both; entry 0 is the no-filter choice with an empty id.
	 */
	ArrayList dealers;
	ArrayList dealerNames;
	/**
	 * Subset of dealers backing the grid after a search; grid positions then index this list
	 * instead of dealers.
	 */
	List filteredDealers;
	String selectedDealerId;
	/**
	 * Choices of the last answered query; null until one is answered, so the first menu close
	 * always queries.
	 */
	String lastDealerId;
	String lastBeginDate;
	String lastEndDate;
	
	/**
	 * Set in onDestroy and checked by the async callbacks, which can still fire after the activity
	 * is gone.
	 */
	boolean destroyed=false;
	/**
	 * Callback of the latest request; onCreateDialog hands it to the progress dialog, tying that
	 * dialog to this request.
	 */
	SoapClient.ResultCallback requestCallback;
	
	/**
	 * -1 matches none of the selectable types, so the first comparison in onMenuClosed fails.
	 */
	int lastWaresType = -1;
	int waresType = 1; // 0全部 1手机 3IOT
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_reporttable);
		
		TextView tvTitle=(TextView)findViewById(R.id.tvtitle);
		Button btnReturn=(Button)findViewById(R.id.btnreturn);
		Button btnTopRightMenu=(Button)findViewById(R.id.btnTopRightMenu);
		
		tvTitle.setText(getString(R.string.i18_sale_volume_query));
		
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		
		btnTopRightMenu.setVisibility(Button.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				slidingMenu.toggle();
			}
		});
		
		resultTable = (MyTableView)findViewById(R.id.table);
		slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.enableFade();
        slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
        slidingMenu.setFadeDegree(0.35f );
		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		slidingMenu.attachToActivity(this);
		
		final TextView beginDateButton =(TextView)findViewById(R.id.tv_begindate);
		final TextView endDateButton =(TextView)findViewById(R.id.tv_enddate);
		beginDatePicker=(DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker=(DatePicker)findViewById(R.id.dp_enddate);
		dealerGrid=(GridView)findViewById(R.id.gv_dealerlist);
		noContentView = (TextView)findViewById(R.id.tv_nocontent);
		tableNoContentView=(TextView)findViewById(R.id.tv_table_nocontent);
		
		productTypeView=(TextView)findViewById(R.id.tv_priduct_type);
		productTypeView.setOnClickListener(this);
		productTypeLayout=findViewById(R.id.productType_layout);
		
		allButton=(TextView)findViewById(R.id.tv_all);
		phoneButton=(TextView)findViewById(R.id.tv_phone);
		iotButton=(TextView)findViewById(R.id.tv_iot);
		
		allButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		iotButton.setOnClickListener(this);
		
		// 菜单关闭时，条件有变化则重新查询
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener(){
			@Override
			public void onMenuClosed() {
				beginDatePicker.clearFocus();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Date takes the year as an offset from 1900 and a zero-based month, which is what
				// DatePicker.getMonth returns, so only the year is shifted before formatting as
				// yyyy-MM-dd.
				String beginDate = dateFormat.format( new Date(beginDatePicker.getYear()-1900,beginDatePicker.getMonth(),beginDatePicker.getDayOfMonth()));
				
				endDatePicker.clearFocus();
				String endDate = dateFormat.format(new Date(endDatePicker.getYear()-1900,endDatePicker.getMonth(),endDatePicker.getDayOfMonth()));
				
				// Skips the request when nothing changed since the last answered query; a product
				// type picked through onClick counts as a change because waresType then differs
				// from lastWaresType.
				if(beginDate.equals(lastBeginDate) &&
				   endDate.equals(lastEndDate) &&
				   selectedDealerId.equals(lastDealerId) && 
				   waresType==lastWaresType)
					return;
				queryMonthlySales();
			}});
		
		
		Calendar calendar=Calendar.getInstance();
		// Both pickers start on today, so the default range is a single day.
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this,beginDatePicker);
		
		endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this,endDatePicker);
		
		beginDateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Tapping a date label shows or hides its picker.
				beginDatePicker.setVisibility(beginDatePicker.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			}
		});
		endDateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				endDatePicker.setVisibility(endDatePicker.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			}
		});
		
        searchEdit = (EditText)findViewById(R.id.et_search);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.addTextChangedListener(new TextWatcher() {
        	 @Override  
             public void afterTextChanged(Editable arg0) {                                    
             }  
     
             @Override  
             public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {  
             }  
     
             @Override  
             public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {                 
            	 // Filtering runs on every keystroke and rebuilds the grid adapter each time.
            	 filterDealers(arg0.toString());
             }         	
        });
		// 获得网点资料
		showDialog(0);
		// Progress dialog 0, shown just above, covers this load and is removed at the end of
		// onDealersLoaded; removeDialog discards Android's cached dialog, so each later showDialog
		// builds a new one through onCreateDialog.
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback(){
			@Override
			public void onDealersLoaded(List list) {
				if (destroyed)
					return;
				dealerNames = new ArrayList();
				dealers = new ArrayList();
				
				// 无网点选项
				dealerNames.add(getString(R.string.i18_no_filter));
				dealers.add(new String[] { "",  getString(R.string.i18_no_filter) });
				
				// No dealer is selected at first, which a query sends as an empty dealerid.
				selectedDealerId = "";
				for (int i = 0; i < list.size(); i++) {
					// Each cached entry is a map with "id" and "name" keys, copied into an {id,
					// name} pair.
					dealers.add(new String[] {(String)((HashMap) list.get(i)).get("id"),
											  (String)((HashMap) list.get(i)).get("name") });
					dealerNames.add(((HashMap) list.get(i)).get("name"));
				}
				
				if (dealers.size() <= 0) {
					noContentView.setVisibility(View.VISIBLE);
					dealerGrid.setVisibility(View.GONE);
				} else {
					noContentView.setVisibility(View.GONE);
					dealerGrid.setVisibility(View.VISIBLE);
					
					final SliderMenuAdapter adapter = new SliderMenuAdapter(SalesVolumeQueryActivity.this, dealerNames);
					dealerGrid.setAdapter(adapter);
					dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView parent, View view, int pos,
								long id) {
							adapter.setSelectedPosition(pos);
							
							// Positions index dealers directly because this listener is only in
							// place until the first search replaces the adapter.
							selectedDealerId = ((String[]) dealers.get(pos))[0];
							if (pos == 0) {
								selectedDealerId = "";
							}
						}
					});
				}
				
				SalesVolumeQueryActivity.this.removeDialog(0);
			}
		}, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
	}

	// 过滤经销商
	private void filterDealers(String query) {
		// Matching is a case-insensitive substring test on the name, and an empty query keeps
		// every entry including the no-filter one; dealers is null until loading finishes, which
		// yields an empty grid.
		ArrayList newDealerNames = new ArrayList();
		filteredDealers = new ArrayList();
		
		for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
			if (query == null || query.equals("") || AppHelper.containsIgnoreCase(((String[]) dealers.get(i))[1], query)) {
				filteredDealers.add(dealers.get(i));
				newDealerNames.add(((String[]) dealers.get(i))[1]);
			}
		}
		
		// 默认选中第一个符合条件的网点
		if (filteredDealers.size() > 0)
			selectedDealerId = ((String[]) filteredDealers.get(0))[0];
		
		// The selection has already moved to the first match, so an empty query selects the
		// no-filter entry and thus an empty dealer id; with no match the previous selectedDealerId
		// stays.
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this, newDealerNames);
		dealerGrid.setAdapter(adapter);
		dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView parent, View view, int pos,
					long id) {
				adapter.setSelectedPosition(pos);
				
				selectedDealerId = ((String[]) filteredDealers.get(pos))[0];
			}
		});
	}
	/**
	 * Reads the pickers and the selection at call time, so onRetry re-sends whatever is chosen at
	 * that moment.
	 */
	private void queryMonthlySales() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		
		final String beginDate = dateFormat.format( new Date(beginDatePicker.getYear()-1900,beginDatePicker.getMonth(),beginDatePicker.getDayOfMonth()));
		final String endDate = dateFormat.format(new Date(endDatePicker.getYear()-1900,endDatePicker.getMonth(),endDatePicker.getDayOfMonth()));
		
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("dealerid", selectedDealerId);
		params.put("begindate", beginDate);
		params.put("enddate", endDate);
		// Sent as a decimal string, so type 3 becomes "3".
		params.put("waresType", waresType+"");
		// Captured so the recorded last values describe this request even if the user changes the
		// selection before the reply arrives.
		final String queriedDealerId = selectedDealerId;
		final int queriedWaresType = waresType;
		
		requestCallback = new SoapClient.ResultCallback(){
			@Override
			public void onResult(List re) {
				if(destroyed)
					return;
				
				List rows=new ArrayList();
				// Element 0 of the reply is skipped and rows start at index 1, so a one-element
				// reply counts as empty.
				for (int i=1;i<re.size();i++)
					rows.add(re.get(i));
				
				// Recorded before any branch, so even rows that fail to render mark this product
				// type as queried, while dealer and dates are recorded only on an empty result or
				// a successful setRows.
				lastWaresType = queriedWaresType;
				
				if (rows.size() <=0) {
					tableNoContentView.setVisibility(View.VISIBLE);
					resultTable.setVisibility(View.GONE);
					lastDealerId=queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					return;
				}
				
				tableNoContentView.setVisibility(View.GONE);
				resultTable.setVisibility(View.VISIBLE);

				// Holders of function privilege m91 get the alternate header set.
				if (AppHelper.hasFuncPrivilege(SalesVolumeQueryActivity.this, "m91"))
				    resultTable.setHeaders(getString(R.string.i18_salesvolumequery_titles2));
				else
					resultTable.setHeaders(getString(R.string.i18_salesvolumequery_titles));
				
				try {
					resultTable.setRows(rows);
					lastDealerId=queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
				}
				catch(ServiceException e){
					// Dealer and dates keep their previous values here, so the next menu close
					// usually queries again.
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onRetry() {
				queryMonthlySales();
			}
			@Override
			public void onStart() {
				SalesVolumeQueryActivity.this.removeDialog(1);
			}
			@Override
			public void onBack() {
				
			}
		};
		// Shown once requestCallback is replaced, so cancelling it drops this request; onStart
		// removes it.
		showDialog(1);
		Handler handler = SoapClient.createResultHandler(SalesVolumeQueryActivity.this, requestCallback, false);
		// Returns at once; the reply reaches requestCallback through the handler.
		SoapClient.callSoapAsync(getApplicationContext(),getString(R.string.app_service_salehandle),"QuerySalesVolume",params,handler);		
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialog ids get the same kind of progress dialog; for id 0 requestCallback is still
		// null because no query has run yet.
		return AppHelper.createProgressDialog(this, requestCallback);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed=true;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_priduct_type) {
			// Shows or hides the row of product type buttons.
			productTypeLayout.setVisibility(productTypeLayout.getVisibility()==View.VISIBLE? View.GONE: View.VISIBLE);
		} else if (v.getId() == R.id.tv_all) {
			// Choosing a type only records it and highlights its button; the query waits until the
			// menu closes.
			waresType = 0;
			allButton.setBackgroundResource(R.drawable.slider_menu_topmenu_pressed);
			phoneButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
			iotButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
		} else if (v.getId() == R.id.tv_phone) {
			waresType = 1;
			allButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
			phoneButton.setBackgroundResource(R.drawable.slider_menu_topmenu_pressed);
			iotButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
		} else if (v.getId() == R.id.tv_iot) {
			waresType = 3;
			allButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
			phoneButton.setBackgroundResource(R.drawable.slider_menu_topmenu);
			iotButton.setBackgroundResource(R.drawable.slider_menu_topmenu_pressed);
		}
		
		
	}
}
