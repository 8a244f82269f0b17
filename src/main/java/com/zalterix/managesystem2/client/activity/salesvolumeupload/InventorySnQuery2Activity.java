/*
 * Shows a stock serial-number report filtered by dealer and by wares name, both picked from a
 * sliding side menu. onCreate hides the menu's date and sort controls and starts loading dealers
 * through DealerCache; once they arrive it chains loadWaresNames, and each loader fills its grid
 * and sets a default selection. The two search boxes rebuild the grids through filterDealers and
 * filterWares, which also move the selection to the first match. When the menu closes and either
 * selection differs from the one last recorded by a query, querySerialNumbers calls QueryStockSN2
 * and fills the table.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventorySnQuery2Activity extends BaseActivity {
	
	/**
	 * Assigned in onCreate after the menu button's listener is set; the listener reads this field
	 * only when clicked, so the assignment is in place by then.
	 */
	private SlidingMenu slidingMenu;
	private DatePicker beginDatePicker;
	private DatePicker endDatePicker;
	
	MyTableView reportTable;
	LinearLayout totalCountLayout;	
	TextView totalCountText;
	TextView noContentText;
	
	GridView dealerGrid, waresGrid;
	TextView dealerEmptyText, waresEmptyText;
	private EditText dealerSearchEdit, waresSearchEdit;
	
	/**
	 * Rebuilt by each request method before its call, so a retry sends the selection current at
	 * retry time.
	 */
	HashMap queryParams;
	
	/**
	 * One String[]{id, name} per loaded dealer in DealerCache order; dealerNames holds the same
	 * names in the same order, so a grid position indexes both.
	 */
	ArrayList dealerList;
	ArrayList dealerNames;
	/**
	 * The subset of dealerList kept by the last search; its order matches the dealer grid while
	 * the filter adapter is installed.
	 */
	List filteredDealers;
	/**
	 * After loading, element 0 is the no-filter label, followed by the names from
	 * GetWaresNameList.
	 */
	ArrayList waresNames;
	ArrayList filteredWares;
	/**
	 * selected* hold the current menu choice and last* the choice recorded when a query result was
	 * shown, null until then; an empty selectedWares means no wares filter, and selectedDealerId
	 * is "" when no dealers loaded.
	 */
	String selectedDealerId, lastDealerId;
	String selectedWares, lastWares;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
    	setContentView(R.layout.common_reporttable);
		
		reportTable = (MyTableView)findViewById(R.id.table);
		totalCountLayout = (LinearLayout)findViewById(R.id.linear_totalcount);		
		totalCountText = (TextView)findViewById(R.id.tv_totalcount);
    	
    	TextView title = (TextView)findViewById(R.id.tvtitle);      	
    	Button backButton = (Button)findViewById(R.id.btnreturn);
    	Button menuButton = (Button)findViewById(R.id.btnTopRightMenu);
    	
    	title.setText(getString(R.string.i18_stock_serial_num_query));    	
    	backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
    	menuButton.setVisibility(View.VISIBLE);
    	menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
    	
    	//slidingmenu
    	slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.enableFade();
        slidingMenu.enableShadow();
        slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setMenu(R.layout.slidermenu_date_2_list);
        slidingMenu.attachToActivity(this);

        //--------------------------------日期查询-----------------------------------//        
        TextView beginDateLabel = (TextView) findViewById(R.id.tv_begindate);
        TextView endDateLabel = (TextView) findViewById(R.id.tv_enddate);
        beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
        endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
        
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.ll_sort); 
        TextView sortTextView = (TextView) findViewById(R.id.tv_sort);
        
        noContentText = (TextView) findViewById(R.id.tv_table_nocontent);
        
        //--------------------------------分类查询-----------------------------------//
        final TextView list2Title = (TextView) findViewById(R.id.tv_list2_title);
        final TextView list1Title = (TextView) findViewById(R.id.tv_list1_title);
        
        final LinearLayout list2Layout = (LinearLayout) findViewById(R.id.ll_list2);        
        final LinearLayout list1Layout = (LinearLayout) findViewById(R.id.ll_list1);
        
        list1Title.setText(getString(R.string.i18_dealer));       
        
        waresGrid = (GridView)findViewById(R.id.gv_list2);
        dealerGrid = (GridView)findViewById(R.id.gv_list1);
        
        waresEmptyText = (TextView)findViewById(R.id.tv_list2_nocontent);
        dealerEmptyText = (TextView)findViewById(R.id.tv_list1_nocontent);
        
        dealerSearchEdit = (EditText)findViewById(R.id.et_search1);
        waresSearchEdit = (EditText)findViewById(R.id.et_search2);
        
      //不显示日期按钮
		beginDatePicker.setVisibility(View.GONE);
		endDatePicker.setVisibility(View.GONE);
		beginDateLabel.setVisibility(View.GONE);
		endDateLabel.setVisibility(View.GONE);
		
		sortLayout.setVisibility(View.GONE);
		sortTextView.setVisibility(View.GONE);
		
		findViewById(R.id.v_spliter1).setVisibility(View.GONE);
		findViewById(R.id.v_spliter2).setVisibility(View.GONE);
		findViewById(R.id.v_spliter3).setVisibility(View.GONE);
		findViewById(R.id.v_spliter4).setVisibility(View.GONE);
		findViewById(R.id.v_spliter8).setVisibility(View.GONE);
		findViewById(R.id.v_spliter9).setVisibility(View.GONE);
		
		// The first close after loading always queries, since last* start null and equals(null) is
		// false; later closes with unchanged selections send nothing.
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				//经销商或物品名称有变化时取数
				if(!selectedDealerId.equals(lastDealerId) || !selectedWares.equals(lastWares))
					querySerialNumbers();
			}
		});
		
		//经销商搜索
		dealerSearchEdit.setVisibility(View.VISIBLE);
    	dealerSearchEdit.addTextChangedListener(new TextWatcher() {
    		@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterDealers(s.toString());	
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable editable) { }
    	});
		
		//物品名称搜索
		waresSearchEdit.setVisibility(View.VISIBLE);
		waresSearchEdit.addTextChangedListener(new TextWatcher() {
    		@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterWares(s.toString());	
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable editable) { }
    	});
        
		//物品点击
		list2Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list2Layout.setVisibility(list2Layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				
			}
		});      
        
		//经销商点击
		list1Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list1Layout.setVisibility(list1Layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		
		
		// Dialog 0 stays up while dealers load; the dealer callback removes it and then calls
		// loadWaresNames, the only place that method starts from, so wares always load after
		// dealers.
		showDialog(0);
				
		// The trailing arguments pass "" and the QueryIsWithClosedDealer preference, read as false
		// when unset.
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback(){		
			@Override
			public void onDealersLoaded(List dealers){		
				dealerNames = new ArrayList();
				dealerList = new ArrayList();
				selectedDealerId="";				
				for(int i = 0; i < dealers.size(); i++){
					dealerList.add(new String[]{ (String)((HashMap)dealers.get(i)).get("id"), (String)((HashMap)dealers.get(i)).get("name") });
					dealerNames.add(((HashMap)dealers.get(i)).get("name"));
				}
				
				// The first dealer is preselected so a query can run without a tap; with no
				// dealers the id stays "".
				if(dealerList.size() > 0)
					selectedDealerId = ((String[])dealerList.get(0))[0];
				
				if(dealerList.size() <= 0){
					dealerEmptyText.setVisibility(View.VISIBLE);
					dealerGrid.setVisibility(View.GONE);
				}else{
					dealerEmptyText.setVisibility(View.GONE);
					dealerGrid.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(InventorySnQuery2Activity.this, dealerNames);
					dealerGrid.setAdapter(adapter);
					dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, int position, long id) {
							adapter.setSelectedPosition(position);
							selectedDealerId = ((String[])dealerList.get(position))[0];
						}
					});	
				}
				// 关闭进度条
				InventorySnQuery2Activity.this.removeDialog(0);
				loadWaresNames();						
			}
			
		}, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));	
				
	}
	
	//过滤经销商
    private void filterDealers(String filterString){   	    	
    	
    	// An empty or null filterString keeps every dealer; otherwise a dealer stays when
    	// AppHelper.containsIgnoreCase matches its name. The first kept dealer becomes the
    	// selection without a tap; when nothing matches, the previous selectedDealerId is kept
    	// although it no longer appears in the grid.
    	final ArrayList filteredNames= new ArrayList();
    	filteredDealers = new ArrayList();
    	// dealerList is null until DealerCache answers, so typing earlier yields an empty grid.
    	for(int i = 0; i < (dealerList == null ? 0 : dealerList.size()); i++){
    		if(filterString == null || filterString.equals("")
    			|| AppHelper.containsIgnoreCase(((String[])dealerList.get(i))[1], filterString)){
    			filteredDealers.add(dealerList.get(i));
    			filteredNames.add(((String[])dealerList.get(i))[1]);
    		}
    	}
    	
    	if(filteredDealers.size() > 0)
    		selectedDealerId = ((String[])filteredDealers.get(0))[0];
    	// A new adapter and listener replace the old ones so grid positions index filteredDealers
    	// instead of dealerList.
    	final SliderMenuAdapter adapter = new SliderMenuAdapter(InventorySnQuery2Activity.this, filteredNames);
		dealerGrid.setAdapter(adapter);
		dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				adapter.setSelectedPosition(position);
				selectedDealerId = ((String[])filteredDealers.get(position))[0];								
			}
		});
		  	
    }
    
    //过滤物品名称
    private void filterWares(String filterString){ 
    	// Matches run over waresNames including its no-filter label, so a search the label does
    	// not match drops that entry. The first match becomes selectedWares, or "" when it is the
    	// label; e.g. an empty search selects the label and so no wares filter.
    	filteredWares = new ArrayList();
    	for(int i = 0; i < (waresNames == null ? 0 : waresNames.size()); i++){
    		if(filterString == null || filterString.equals("") 
    			|| AppHelper.containsIgnoreCase((String)waresNames.get(i), filterString)){
    			filteredWares.add(waresNames.get(i));
    		}
    	}
    	
    	if(filteredWares.size() > 0){
    		selectedWares = "";
    		selectedWares = (String)filteredWares.get(0);
    		if(selectedWares.equals(getString(R.string.i18_no_filter))) selectedWares = "";
    	}
    	
    	final SliderMenuAdapter adapter = new SliderMenuAdapter(InventorySnQuery2Activity.this, filteredWares);
		waresGrid.setAdapter(adapter);
		// Positions index filteredWares, so the no-filter entry is recognised by its text.
		waresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				adapter.setSelectedPosition(position);
				selectedWares = (String)filteredWares.get(position);								
				if(selectedWares.equals(getString(R.string.i18_no_filter))) selectedWares = "";
			}
		});
				
    }
    
    //查询串码
    private void querySerialNumbers(){    	
    	showDialog(1);
    	
    	queryParams = new HashMap();
    	queryParams.put("serviceToken", AppHelper.cachedString);
    	queryParams.put("dealerid", selectedDealerId);
    	queryParams.put("waresName", selectedWares);
    	
    	SoapClient.ResultCallback callback = new SoapClient.ResultCallback(){
    		public void onStart() {
    			// 关闭进度条
    			InventorySnQuery2Activity.this.removeDialog(1);
    		}
			public void onBack() {

			}
			public void onRetry() {
				querySerialNumbers();
			}
			public void onResult(java.util.List soapMsg) {
				
				List rows =new ArrayList();
				
				// Element 0 of soapMsg is skipped and each later element becomes one row; e.g. a
				// four-element reply gives three rows and a total of 3.
				for(int i=1; i<soapMsg.size(); i++){
					rows.add(soapMsg.get(i));
				}
				
				// An empty result still records the selection, so closing the menu again without
				// changes does not repeat the query.
				if(rows.size()<=0)
				{
					noContentText.setVisibility(View.VISIBLE);
					reportTable.setVisibility(View.GONE);
					totalCountLayout.setVisibility(View.GONE);
					
					lastDealerId = selectedDealerId;
					lastWares = selectedWares;
					return;
				}
				
				noContentText.setVisibility(View.GONE);
				reportTable.setVisibility(View.VISIBLE);	
				totalCountLayout.setVisibility(View.VISIBLE);	
				
				reportTable.setHeaders(getString(R.string.i18_inventorysnquery_titles));
				// last* are updated only after setRows succeeds; on ServiceException the message
				// is toasted and nothing is recorded, so the next menu close queries again.
				try {
					reportTable.setRows(rows);
					totalCountText.setText("" + rows.size());	
					lastWares = selectedWares;
					
					lastDealerId = selectedDealerId;
							
				} catch (ServiceException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
			}
    	};
    	
    	Handler resultHandler = SoapClient.createResultHandler(this, callback, false);                				
		SoapClient.callSoapAsync(getApplicationContext(), 
        						   getString(R.string.app_service_salehandle), 
        						   "QueryStockSN2", 
        						   queryParams, resultHandler);       
    }
    
    //获取物品名称列表
    private void loadWaresNames(){
    	
    	// Only the service token is sent; element 1 of the reply carries the names.
    	showDialog(0);
    	    	    	
    	queryParams = new HashMap();
    	queryParams.put("serviceToken", AppHelper.cachedString);
    	
    	SoapClient.ResultCallback callback = new SoapClient.ResultCallback(){
    		public void onStart() {
    			
    		}
			// Backing out of a failed wares load closes the whole screen, unlike the serial query,
			// whose onBack does nothing.
			public void onBack() {
				InventorySnQuery2Activity.this.finish();
			}
			public void onRetry() {
				loadWaresNames();
			}
			public void onResult(java.util.List soapMsg) {
				
				// The list is recreated on every result, so a retry does not duplicate names, and
				// the wares selection resets to no filter.
				waresNames=new ArrayList();
				waresNames.add(getString(R.string.i18_no_filter));
				selectedWares="";
				
				// 名称以逗号分隔，末尾多一个分隔符
				String waresNameString=(String)soapMsg.get(1);
				// e.g. "A,B," loses its last character and splits into "A" and "B", giving [label,
				// A, B]; an empty string leaves only the label.
				if(waresNameString.length()>0){
					for(String wares:waresNameString.substring(0, waresNameString.length()-1).split(",")){
						waresNames.add(wares);
					}
				}
				
				if(waresNames.size()<=0){
					waresEmptyText.setVisibility(View.VISIBLE);
					waresGrid.setVisibility(View.GONE);	
				}else{
					waresEmptyText.setVisibility(View.GONE);
					waresGrid.setVisibility(View.VISIBLE);
					
					final SliderMenuAdapter adapter = new SliderMenuAdapter(InventorySnQuery2Activity.this, waresNames);
					waresGrid.setAdapter(adapter);
					waresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, int position, long id) {
							adapter.setSelectedPosition(position);
							selectedWares = (String)waresNames.get(position);
							
							// In this unfiltered list the label sits at position 0, so the
							// position alone marks no filter.
							if(position==0)
								selectedWares="";
						}
					});
				}
				// 关闭进度条
				InventorySnQuery2Activity.this.removeDialog(0);
			}
    	};
    	
    	Handler resultHandler = SoapClient.createResultHandler(this, callback, true);                				
		SoapClient.callSoapAsync(getApplicationContext(), 
        						   getString(R.string.app_service_salehandle), 
        						   "GetWaresNameList", 
        						   queryParams, resultHandler);       	
    	
    }		
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
    	// Every id gets the same default progress dialog; since callers use removeDialog, each
    	// showDialog builds a fresh one.
    	return AppHelper.createDefaultProgressDialog(this);
    }

}
