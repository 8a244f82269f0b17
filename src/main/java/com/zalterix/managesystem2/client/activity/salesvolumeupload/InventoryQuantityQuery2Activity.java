/*
 * Shows a stock-count table fetched over SOAP and filtered by dealer, warehouse and wares, which
 * are chosen from a sliding side menu. On create it runs an unfiltered query, then loads dealers
 * from DealerCache and afterwards the wares name list; picking a dealer loads that dealer's
 * warehouses. Grid clicks and search filtering write the selected* fields, while the applied*
 * fields record the filters of the last query that rendered. When the menu closes, the two sets
 * are compared and the query is re-run only if they differ. Search boxes narrow the dealer and
 * wares grids on each keystroke and move the selection to the first match.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each side-menu list starts with a no-filter entry whose id or name is turned into the empty
 * string, so "" is what gets sent for an unfiltered field.
 */
public class InventoryQuantityQuery2Activity extends BaseActivity {
	private MyTableView tableView;
	private SlidingMenu slidingMenu;
	// FOR filter wares	
	private DatePicker beginDatePicker;
	private DatePicker endDatePicker;
	private TextView noContentText;
	GridView waresGrid ;
	GridView dealerGrid ;
	GridView warehouseGrid ;
	TextView waresNoContent ;
	TextView dealerNoContent ;
	TextView warehouseNoContent ;
	private EditText dealerSearch;
	private EditText warehouseSearch;
	private EditText waresSearch;
	// END FOR filter wares
	HashMap requestParams ;
	/**
	 * Each element is a String[2] of {id, name}, with the no-filter entry {"", label} at index 0;
	 * the list stays null until dealers arrive.
	 */
	ArrayList dealerEntries ;// dealer ID and NAME pairs

	ArrayList dealerNames ;
	/**
	 * Holds the dealerEntries elements that match the dealer search text, in the same order; click
	 * positions in the filtered grid index into this list.
	 */
	List filteredDealers;
	ArrayList warehouseEntries ;  
	ArrayList warehouseNames ;  
	ArrayList waresNames;
	/**
	 * Holds the wares names that match the wares search text; its positions line up with the grid
	 * built in filterWares.
	 */
	ArrayList filteredWares;
	
	//When change selection
	String selectedDealerId = "";
	String appliedDealerId = "";
	String selectedWaresName = "";  
	String appliedWaresName = "";  
	String selectedWarehouseId = "";
	String appliedWarehouseId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView tvtitle = (TextView)this.findViewById(R.id.tvtitle);
		Button btnreturn = (Button)this.findViewById(R.id.btnreturn);
		Button btnTopRightMenu = (Button)this.findViewById(R.id.btnTopRightMenu);
		tvtitle.setText(this.getString(R.string.i18_stock_count_query));
		btnreturn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}			
		});
		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				slidingMenu.toggle();
			}			
		});
		
		this.tableView =(MyTableView)this.findViewById(R.id.table);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		// The menu layout has two date pickers and three titled lists; here list1 holds dealers,
		// list2 warehouses and list3 wares.
		slidingMenu.setMenu(R.layout.slidermenu_date_3_list);
		slidingMenu.attachToActivity(this);
    	
		TextView tvbegindate = (TextView)findViewById(R.id.tv_begindate);
		TextView tvenddate = (TextView)findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
        noContentText  = (TextView)findViewById(R.id.tv_table_nocontent);
        // slidingMenu
        final TextView tvlist1_title = (TextView)findViewById(R.id.tv_list1_title);
        final TextView tvlist2_title = (TextView)findViewById(R.id.tv_list2_title);
        final TextView tvlist3_title = (TextView)findViewById(R.id.tv_list3_title);
        final LinearLayout ll_list1 = (LinearLayout)findViewById(R.id.ll_list1);
        final LinearLayout ll_list2 = (LinearLayout)findViewById(R.id.ll_list2);
        final LinearLayout ll_list3 = (LinearLayout)findViewById(R.id.ll_list3);
        tvlist1_title.setText(this.getString(R.string.i18_dealer));
        tvlist3_title.setText(this.getString(R.string.i18_wares));
        tvlist2_title.setText(this.getString(R.string.i18_warehouse));
        this.dealerGrid = (GridView)this.findViewById(R.id.gv_list1);
        this.warehouseGrid = (GridView)this.findViewById(R.id.gv_list2);
        this.waresGrid = (GridView)this.findViewById(R.id.gv_list3);
        this.dealerNoContent  = (TextView)this.findViewById(R.id.tv_list1_nocontent);
        this.warehouseNoContent  = (TextView)this.findViewById(R.id.tv_list2_nocontent);
        this.waresNoContent  = (TextView)this.findViewById(R.id.tv_list3_nocontent);
        
        this.dealerSearch = (EditText)this.findViewById(R.id.et_search1);
        this.warehouseSearch = (EditText)this.findViewById(R.id.et_search2);
        this.waresSearch = (EditText)this.findViewById(R.id.et_search3);
        
        // Warehouses get no search box because their list is reloaded for each chosen dealer.
        this.warehouseSearch.setVisibility(View.GONE); 

        // Stock counts are not limited to a date range, so the date pickers and their labels are
        // hidden.
        this.beginDatePicker.setVisibility(View.GONE); 
        this.endDatePicker.setVisibility(View.GONE);  
		tvbegindate.setVisibility(View.GONE);
		tvenddate.setVisibility(View.GONE);  
  
		this.findViewById(R.id.v_spliter1).setVisibility(View.GONE);
		this.findViewById(R.id.v_spliter2).setVisibility(View.GONE);
		this.findViewById(R.id.v_spliter3).setVisibility(View.GONE);
		this.findViewById(R.id.v_spliter4).setVisibility(View.GONE);
        
		this.slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener(){   
			@Override
			public void onMenuClosed() {    
				// Guards the equals calls below against a null id or name, such as one read from a
				// dealer map without an "id" key.
				if(selectedDealerId==null||appliedDealerId==null
						||selectedWaresName==null||appliedWaresName==null
						||selectedWarehouseId==null||appliedWarehouseId==null
						){
					return ;
				}
				//FOR INVENTORY QUERY, NO NEED TO VALIDATE DATETIME 
				if(selectedDealerId.equals(appliedDealerId)&&
						selectedWaresName.equals(appliedWaresName)&&
						selectedWarehouseId.equals(appliedWarehouseId)
						)
				{
				}else{
					queryStockCount();
				}
			}
		});
		this.dealerSearch.setVisibility(View.VISIBLE);
		this.dealerSearch.addTextChangedListener(new TextWatcher(){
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
				// Runs on every keystroke: it rebuilds the dealer grid and may load warehouses for
				// the first matching dealer.
				filterDealers(s.toString());
			}});
		this.waresSearch.setVisibility(View.VISIBLE);
		this.waresSearch.addTextChangedListener(new TextWatcher(){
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
				// Each keystroke rebuilds the wares grid and selects the first match; the stock
				// query still waits for the menu to close.
				filterWares(s.toString());
			}});
    	
		// Each list title shows or hides its own list section.
		tvlist3_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				ll_list3.setVisibility(ll_list3.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			}
		});
        
        
		tvlist1_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				ll_list1.setVisibility(ll_list1.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
			}
		});
  
		tvlist2_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_list2.setVisibility(ll_list2.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
 
			}
		});
		
    	  
		// Dialog 0 covers the dealer load; the callback removes it and loadWaresNames shows it
		// again.
		this.showDialog(0);

		// The "" argument and the saved QueryIsWithClosedDealer setting, which defaults to false,
		// are passed to DealerCache, and the dealers come back through onDealersLoaded.
		DealerCache.loadDealersWithClosed(
				this, 
				new DealerCache.DealerCallback() {
					
					@Override
					public void onDealersLoaded(List dealers) {
						// Load dealerNames
							dealerNames = new ArrayList();
							dealerEntries = new ArrayList();
							// Position 0 is the no-filter entry with id "", so for any p > 0, grid
							// position p maps to dealers.get(p - 1).
							dealerNames.add(getString(R.string.i18_no_filter));
							dealerEntries.add( new String[]{"",getString(R.string.i18_no_filter)} );
							selectedDealerId = "" ;

							for(int i = 0;i<dealers.size();i++){
								// Each dealer is read as a HashMap whose "id" and "name" values
								// are cast to String.
								dealerEntries.add(new String[]{ (String)((HashMap)dealers.get(i)).get("id"), (String)((HashMap)dealers.get(i)).get("name") }   );
								dealerNames.add(((HashMap)dealers.get(i)).get("name"));
							}
							//Bind to dealerGrid
							if(dealerEntries.size()<=0){
								//not  found 
								dealerNoContent.setVisibility(View.VISIBLE);
								dealerGrid.setVisibility(View.GONE);
							}else{
								dealerNoContent.setVisibility(View.GONE);
								dealerGrid.setVisibility(View.VISIBLE);
								final SliderMenuAdapter adapter = new SliderMenuAdapter(InventoryQuantityQuery2Activity.this,  dealerNames);
								dealerGrid.setAdapter(adapter);

								dealerGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
									public void onItemClick(AdapterView paramAdapterView, View paramView, int pos, long id) {
										adapter.setSelectedPosition(pos);
										// Position 0 already carries id "", and the explicit reset
										// keeps "no filter" empty. Loading warehouses also resets
										// the warehouse selection to no filter.
										selectedDealerId = ((String[])dealerEntries.get(pos))[0];
										if(pos==0){
											selectedDealerId ="";
										}
										loadWarehouses(selectedDealerId);
									}
								});
							}
							// The wares list is requested only after dealers arrive, so the two
							// lists load one after the other under dialog 0.
							removeDialog(0);
				
							loadWaresNames();
							
					}
				}
				, ""
				, AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer",false)	
				);

		// Runs right away with every filter empty, without waiting for the dealer load, so the
		// table first shows unfiltered stock.
		this.queryStockCount();
	}

	@Override
    protected Dialog onCreateDialog(  int id) {  
		// Dialog id 0 (list loading) and id 1 (stock query) both get the same default progress
		// dialog.
		Dialog progressDialog = AppHelper.createDefaultProgressDialog(this);  
        return progressDialog;  
    }
	//QUERY
	final void queryStockCount(){
		this.showDialog(1);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);       
		requestParams.put("dealerid", this.selectedDealerId);  
		requestParams.put("waresName", this.selectedWaresName);  
		requestParams.put("warehouseid", selectedWarehouseId);  
		// Copies of the filters actually sent. The callback stores these as the applied values, so
		// a selection changed while the request runs still counts as a pending change on the next
		// menu close.
		final String queriedDealerId = this.selectedDealerId;
		final String queriedWaresName = this.selectedWaresName;
		final String queriedWarehouseId = selectedWarehouseId;
		Handler handler = SoapClient.createResultHandler(this  
				,new SoapClient.ResultCallback() 
				{

			@Override
			public void onStart() {
				// Dialog 1 is removed in onStart, not when the result arrives.
				removeDialog(1);				
			}

			@Override
			public void onRetry() {   
				// A retry rebuilds the request from the current selections, which may differ from
				// the copies taken above.
				queryStockCount();
			}

			@Override
			public void onResult(List result) {
				final List records = new ArrayList();

				// the first row of the result is skipped
				for(int i = 1;i<result.size();i++){    
					// For example, a 3-row result gives 2 table rows, and a 1-row result shows the
					// no-content text.
					records.add(result.get(i));    
				}
				if(records.size()<=0){
					//not  found
					noContentText.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.GONE);
					// An empty result still counts as applied, so closing the menu again with the
					// same filters does not re-query.
					appliedDealerId = queriedDealerId;  
					appliedWaresName = queriedWaresName;  
					appliedWarehouseId = queriedWarehouseId;
				}else{
					noContentText.setVisibility(View.GONE);
					tableView.setVisibility(View.VISIBLE);
					// Column headers come from one string resource, while the rows come from the
					// records list.
					tableView.setHeaders(getString(R.string.i18_inventoryquantityquery_titles));
					try {
						// The applied values change only if setRows succeeds; after a
						// ServiceException they keep the filters of the previous successful query.
						tableView.setRows(records);// Load data
						appliedDealerId = queriedDealerId;  
						appliedWaresName = queriedWaresName;  
						appliedWarehouseId = queriedWarehouseId;
					} catch (ServiceException e) {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onBack() {}    
				},false  
				);  
		// Calls QueryStockCount2 on the sale-handle service, and the handler built above receives
		// its result.
		SoapClient.callSoapAsync(getApplicationContext(), this.getString(R.string.app_service_salehandle), "QueryStockCount2", requestParams, handler);  

	}
	/**
	 * Rebuilds the dealer grid from the dealerEntries elements whose name
	 * AppHelper.containsIgnoreCase matches; a null or empty filter keeps every entry, including
	 * the no-filter entry. Before dealers load, dealerEntries is null and the grid gets an empty
	 * list.
	 */
	private void filterDealers(String filter) {
		final  ArrayList candidates = new ArrayList();
		filteredDealers = new ArrayList();
		for(int i = 0;i<(dealerEntries==null?0:dealerEntries.size());i++){
			if((filter!=null&&!filter.equals(""))&&!AppHelper.containsIgnoreCase(((String[])dealerEntries.get(i))[1], filter)    ){
				continue;
			}
			filteredDealers.add(dealerEntries.get(i));
			candidates.add(((String[])dealerEntries.get(i))[1]);
		}
		if(filteredDealers!=null&&filteredDealers.size()>0){
			// The first match becomes the selection, and warehouses reload only when its id
			// changes; typing that leaves the same dealer first causes no reload. With no match,
			// the old selection stays.
			String firstDealerId = ((String[])filteredDealers.get(0))[0];
			if(!TextUtils.equals(firstDealerId, selectedDealerId)){
				selectedDealerId = firstDealerId;
				loadWarehouses(selectedDealerId);
			}
		}
		//change candidates
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this,  candidates);
		dealerGrid.setAdapter(adapter);
		dealerGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView paramAdapterView, View paramView, int pos, long id) {
				adapter.setSelectedPosition(pos);
				// Position 0 here can be a real dealer once the list is filtered; the no-filter
				// entry, when it matches, already carries id "".
				selectedDealerId = ((String[])filteredDealers.get(pos))[0];
				loadWarehouses(selectedDealerId);
			}
		});
	}

	/**
	 * Follows the dealer scheme but works on plain name strings, turning the no-filter label into
	 * "" whenever it becomes the selection; unlike the dealer filter, it starts no request.
	 */
	private void filterWares(String filter) {
		
		filteredWares = new ArrayList();
		for(int i = 0;i<(waresNames==null?0:waresNames.size());i++){
			if((filter!=null&&!filter.equals(""))&&!AppHelper.containsIgnoreCase((String)waresNames.get(i), filter)   ){
				continue;
			}
			filteredWares.add(waresNames.get(i));
		}
		// If nothing matches, selectedWaresName keeps its earlier value.
		if(filteredWares!=null&&filteredWares.size()>0){
			selectedWaresName = "";
			selectedWaresName = (String)filteredWares.get(0);
			if(selectedWaresName.equals(getString(R.string.i18_no_filter))) selectedWaresName = "";
		}
		//change candidates
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this,   filteredWares);
		waresGrid.setAdapter(adapter);
		waresGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView paramAdapterView, View paramView, int pos, long id) {
				adapter.setSelectedPosition(pos);
				selectedWaresName = (String)filteredWares.get(pos);
				if(selectedWaresName.equals(getString(R.string.i18_no_filter))) selectedWaresName = "";
			}
		});
	
	}

	
	//LOAD WAREHOUSE
	private void loadWarehouses(final String dealerId){
		
		//When change selection
		if(TextUtils.isEmpty(dealerId)){
			
			if(warehouseNames!=null){
				this.warehouseNames.clear();
			}
			if(this.warehouseEntries!=null){
				this.warehouseEntries.clear();
			}
			if(this.warehouseGrid.getAdapter()!=null){
				((BaseAdapter) this.warehouseGrid.getAdapter()).notifyDataSetChanged();
			}
			this.warehouseNoContent.setVisibility(View.VISIBLE);
			this.warehouseGrid.setVisibility(View.GONE);
			selectedWarehouseId = "";			
		}else{
			{
				// Dialog 0 is removed only in onResult.
				this.showDialog(0);

				requestParams = new HashMap();
				requestParams.put("serviceToken", AppHelper.cachedString);       
				requestParams.put("dealerid", dealerId);  
				Handler handler = SoapClient.createResultHandler(this  
						,new SoapClient.ResultCallback() 
						{
							
					@Override
					public void onStart() {
					}

					@Override
					public void onRetry() {   
						loadWarehouses(dealerId);
					}

					@Override
					public void onResult(List result) {
						// Fresh lists are built for each dealer, with the no-filter entry first
						// and the selection reset, so a warehouse chosen for the previous dealer
						// is dropped.
						warehouseEntries = new ArrayList();  
						warehouseNames = new ArrayList();  
						warehouseNames.add(getString(R.string.i18_no_filter));
						warehouseEntries.add( new String[]{"",getString(R.string.i18_no_filter)} );
						selectedWarehouseId = "" ;
						
						// each row after the first is "id,name"
						for(int i = 1;i<result.size();i++){
							// A row such as "7,Main store" gives the entry {"7", "Main store"};
							// only the first two fields are used, and each row needs a comma
							// because index 1 is read.
							warehouseEntries.add(new String[]{     ((String)result.get(i)).split(",")[0],  ((String)result.get(i)).split(",")[1] }   );
							warehouseNames.add( ((String)result.get(i)).split(",")[1] );
						}
						//FILL GRID
						if(warehouseEntries.size()<=0){
							//not  found
							warehouseNoContent.setVisibility(View.VISIBLE);
							warehouseGrid.setVisibility(View.GONE);
							
						}else{
							warehouseNoContent.setVisibility(View.GONE);
							warehouseGrid.setVisibility(View.VISIBLE);
							
							final SliderMenuAdapter adapter = new SliderMenuAdapter(InventoryQuantityQuery2Activity.this, warehouseNames );
							warehouseGrid.setAdapter(adapter);

							warehouseGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
								public void onItemClick(AdapterView paramAdapterView, View paramView, int pos, long id) {
									adapter.setSelectedPosition(pos);
									// Grid positions match warehouseEntries indexes because both
									// lists were filled in the same order.
									selectedWarehouseId = ((String[])warehouseEntries.get(pos))[0];
									if(pos==0){
										selectedWarehouseId = "";
									}
								}
							});
						}
						//END FILL GRID
						removeDialog(0);   
							

					}

					@Override
					public void onBack() {finish();}    
						},true  
						);  
				SoapClient.callSoapAsync(getApplicationContext(), this.getString(R.string.app_service_baseinfo), "GetWarehouseinfoByDealerid", requestParams, handler);  
			}               
		}
		
	}
	
	/**
	 * Fetches every wares name as one string, refills the wares grid and resets the wares
	 * selection to no filter.
	 */
	private void loadWaresNames() { 
		this.showDialog(0);

		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);       
		Handler handler = SoapClient.createResultHandler(this  
				,new SoapClient.ResultCallback() 
				{
					
			@Override
			public void onStart() {
			}

			@Override
			public void onRetry() {   
				loadWaresNames();
			}
 
			@Override
			public void onResult(List result) {
				waresNames = new ArrayList();
				waresNames.add(getString(R.string.i18_no_filter));
				selectedWaresName = "";
				// Only row 1 of the result is read, so it must have at least two rows; that row
				// holds all names in one comma-separated string.
				String ware_String = (String)result.get(1);
				if(ware_String.length()>0){
					// drop the trailing separator before splitting
					String waresWithQuote []  =    ware_String.substring(0,  ware_String.length()-1).split(",");
					for(int j = 0;j<waresWithQuote.length;j++){
						waresNames.add(     waresWithQuote[j] );  

					}
				}
				if(waresNames.size()<=0){
					//not  found
					waresNoContent.setVisibility(View.VISIBLE);
					waresGrid.setVisibility(View.GONE);
				}else{
					waresNoContent.setVisibility(View.GONE);
					waresGrid.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(InventoryQuantityQuery2Activity.this,  waresNames );
					waresGrid.setAdapter(adapter);

					waresGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
						public void onItemClick(AdapterView paramAdapterView, View paramView, int pos, long id) {
							adapter.setSelectedPosition(pos);
							// Position 0 is the no-filter label and maps to "".
							selectedWaresName =      (String)waresNames.get(pos);
							if(pos==0){
								selectedWaresName = "";
							}
						}
					});
				}
				//END FILL GRID
				removeDialog(0);   
			
			}

			@Override
			public void onBack() {finish();}    
				},true  
				);  
		// Calls GetWaresNameList on the sale-handle service with only the service token.
		SoapClient.callSoapAsync(getApplicationContext(), this.getString(R.string.app_service_salehandle), "GetWaresNameList", requestParams, handler);  

	}
	
}
