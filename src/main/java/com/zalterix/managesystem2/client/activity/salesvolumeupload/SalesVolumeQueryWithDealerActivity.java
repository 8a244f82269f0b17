/*
 * Shows a sales-volume report that can be filtered by dealer, wares name and date range, with the
 * filters held in a sliding side menu. onCreate wires up the views, sets the default dates and
 * loads the dealer list through DealerCache; its callback then calls loadWaresList, so the two
 * lists always load in that order. The selection fields are changed by grid clicks and by the
 * search-box filters, and they are read by querySalesVolume. Closing the menu runs a new query
 * only when the dates, dealer or wares differ from the last applied query, which is held in the
 * last* fields.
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

/**
 * <p>按经销商查询销量界面</p>
 */
public class SalesVolumeQueryWithDealerActivity extends BaseActivity
{
	private SlidingMenu slidingMenu;
	TextView noContentText;
	GridView waresGridView;
	GridView dealerGridView;
	TextView waresEmptyText;
	TextView dealerEmptyText;
	//队列一搜索过滤
	private EditText waresSearchEdit;

	//队列二搜索过滤
	private EditText dealerSearchEdit;
	
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	/**
	 * Shared by loadWaresList and querySalesVolume; each call replaces it with a new map before
	 * sending.
	 */
	HashMap queryParams;
	/**
	 * Each entry is a String[] of {id, name}; index 0 is the no-filter entry with an empty id.
	 */
	ArrayList dealerEntries;
	ArrayList dealerNames;
	List filteredDealers;
	ArrayList waresNames;
	ArrayList filteredWares;
	/**
	 * An empty string means no dealer filter; set from grid clicks, filterDealers and the dealer
	 * load callback.
	 */
	String selectedDealerId;
	/**
	 * The dealer, wares and dates of the last query whose result was applied to the screen;
	 * onMenuClosed compares the current filters with these to decide whether a new query is
	 * needed.
	 */
	String lastDealerId;
	String selectedWares;
	String lastWares;
	String lastBeginDate;
	String lastEndDate;
	
	MyTableView resultTable;
	SoapClient.ResultCallback queryCallback;
	/**
	 * Set in onDestroy so that a late query result does not touch the views.
	 */
	boolean destroyed = false;
	/**
	  * <p>按关键字过滤车型列表</p>
	  * @param searchStr
	  */
    void filterWares(String searchStr){
        // Rebuilds the list from waresNames on every keystroke; an empty or null search string
        // keeps every name, including the no-filter entry at the front.
        filteredWares = new ArrayList();
        for(int i = 0; i < (waresNames==null ? 0 : waresNames.size()); i++)
        {
        	if(searchStr==null || searchStr.equals("") || AppHelper.containsIgnoreCase((String) waresNames.get(i), searchStr)) 
        	{
        		filteredWares.add(waresNames.get(i));
        	}
        }
        // The selection moves to the first match, and the no-filter label maps to an empty string.
        // When nothing matches, selectedWares keeps its previous value.
        if(filteredWares.size()>0)
    	{
        	selectedWares="";
        	selectedWares = (String)filteredWares.get(0);
        	if(selectedWares.equals(getString(R.string.i18_no_filter)))
        	{
        		selectedWares="";
        	}
    	}
        //处理车型联动
		final SliderMenuAdapter adapter=new SliderMenuAdapter(this, filteredWares);
		// A new adapter and click listener replace the ones from loadWaresList, so clicks index
		// into filteredWares rather than waresNames.
		waresGridView.setAdapter(adapter);
		waresGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				adapter.setSelectedPosition(position);
				// Clicks are mapped by text, not by position, because the no-filter entry may not
				// sit at position 0 once the list is filtered.
				selectedWares = (String) filteredWares.get(position);
				if(selectedWares.equals(getString(R.string.i18_no_filter)))
				{
					selectedWares="";
				}
			}
        });
    }
	  /**
	  * <p>按关键字过滤经销商列表</p>
	  * @param searchStr
	  */
    void filterDealers(String searchStr){
    	// This local list holds only the names for the adapter; the dealerNames field keeps the
    	// full list from the load callback.
    	ArrayList dealerNames = new ArrayList();
        filteredDealers = new ArrayList();
        for(int i = 0; i < (dealerEntries==null ? 0 : dealerEntries.size()); i++)
        {
        	// Matching is on the name at index 1, while the id at index 0 is what gets selected.
        	if(searchStr==null || searchStr.equals("") || AppHelper.containsIgnoreCase(((String[])dealerEntries.get(i))[1], searchStr)) 
        	{
        		filteredDealers.add(dealerEntries.get(i));
        		dealerNames.add(((String[])dealerEntries.get(i))[1]);
        	}
        }
        if(filteredDealers.size()>0)
    	{
        	// The no-filter entry has an empty id, so when it survives the filter, selecting the
        	// first match clears the dealer filter.
        	selectedDealerId = ((String[])filteredDealers.get(0))[0];
    	}
        //处理经销商联动
		final SliderMenuAdapter adapter=new SliderMenuAdapter(this, dealerNames);
		dealerGridView.setAdapter(adapter);
		dealerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				adapter.setSelectedPosition(position);
				selectedDealerId = ((String[])filteredDealers.get(position))[0];
			}
        });
    }
    /**
	 * <p>按所选条件查询销量</p>
	 */
	void querySalesVolume()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// The deprecated Date constructor takes years since 1900 and a zero-based month, which
		// lines up with DatePicker's getYear minus 1900 and its zero-based getMonth.
		final String beginDate = formatter.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
		final String endDate = formatter.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		queryParams.put("dealerid", selectedDealerId);
		queryParams.put("waresName",selectedWares);
		// These copies capture the filters that were actually sent, so later clicks made while the
		// request is in flight are not recorded as the last query.
		final String queriedDealerId = selectedDealerId;
		final String queriedWares = selectedWares;
		queryParams.put("begindate", beginDate);
		queryParams.put("enddate", endDate);
		queryCallback = new SoapClient.ResultCallback()
		{
			public void onStart()
			{
				// Closes the progress dialog opened by showDialog(1) below.
				removeDialog(1);
			}
			public void onResult(List list)
			{
				// The callback may arrive after the activity is gone; the views are then left
				// alone.
				if(destroyed)
				{
					return;
				}
				List rows = new ArrayList();
				// Starts at index 1, so the first element of the result list is never shown as a
				// row. A list of one element therefore produces the no-content view.
				for (int i = 1; i < list.size(); ++i)
				{
					rows.add(list.get(i));
				}
				if(rows.size() <= 0)
				{
					noContentText.setVisibility(View.VISIBLE);
					resultTable.setVisibility(View.GONE);
					// An empty result still counts as applied, so closing the menu again with the
					// same filters does not repeat the query.
					lastDealerId = queriedDealerId;
					lastWares = queriedWares;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					return;
				}
				noContentText.setVisibility(View.GONE);
				resultTable.setVisibility(View.VISIBLE);
				resultTable.setHeaders(getString(R.string.i18_salesvolumequerywithdealer_titles));
				try
				{
					resultTable.setRows(rows);
					// The last* fields are updated only after setRows succeeds. If it throws a
					// ServiceException, they keep their old values, so the next menu close runs
					// the query again.
					lastDealerId = queriedDealerId;
					lastWares = queriedWares;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
				}
				catch(ServiceException e)
				{
					
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			public void onRetry()
			{
				// Retry builds a fresh request from the current selection and dates, not from the
				// captured values.
				querySalesVolume();
			}
			public void onBack()
			{
			}
		};
		// Dialog 1 is created by onCreateDialog, which links it to the queryCallback assigned just
		// above.
		this.showDialog(1);
		Handler handler = SoapClient.createResultHandler(this, queryCallback, false);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "QuerySalesVolumeWithDealer", queryParams, handler);
	}
	/**
	 * <p>加载车型列表</p>
	 */
	void loadWaresList()
	{
		this.showDialog(0);
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);

		SoapClient.ResultCallback queryWaresCallback = new SoapClient.ResultCallback()
		{
			public void onStart()
			{
				
			}
			public void onResult(List list)
			{
				// Rebuilt on each load, with the no-filter label always at position 0, and the
				// wares selection is reset to no filter.
				waresNames  = new ArrayList();
				waresNames.add(getString(R.string.i18_no_filter));
				selectedWares="";
				String strWares=(String)list.get(1);
				if(strWares.length()>0)
				{
					// Drops the last character before splitting on commas. For example, "A,B,"
					// becomes "A,B" and then the names A and B; an empty string adds no names.
					strWares=strWares.substring(0,strWares.length()-1);
					String[] wares=strWares.split(",");
					for(int i=0;i<wares.length;i++)
					{
						waresNames.add(wares[i]);
					}
				}



				if(waresNames.size() <= 0)
				{
					waresEmptyText.setVisibility(View.VISIBLE);
					waresGridView.setVisibility(View.GONE);
				}
				else
				{
					waresEmptyText.setVisibility(View.GONE);
					waresGridView.setVisibility(View.VISIBLE);

					//处理车型联动
					final SliderMenuAdapter adapter=new SliderMenuAdapter(SalesVolumeQueryWithDealerActivity.this, waresNames);
					waresGridView.setAdapter(adapter);
					waresGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							adapter.setSelectedPosition(position);
							selectedWares = (String) waresNames.get(position);
							// Position 0 is the no-filter entry, so it maps to an empty wares
							// filter.
							if(position==0)
							{
								selectedWares="";
							}
						}
					});
				}


				removeDialog(0);
			}
			

			public void onBack()
			{
				// If the wares list cannot be loaded, going back closes the whole screen.
				finish();
			}
			public void onRetry()
			{
				SalesVolumeQueryWithDealerActivity.this.loadWaresList();
			}
		};
		Handler handler = SoapClient.createResultHandler(this, queryWaresCallback, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", queryParams, handler);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_reporttable);

		TextView title =(TextView)this.findViewById(R.id.tvtitle);
		Button btnreturn=(Button)this.findViewById(R.id.btnreturn);

		Button btnTopRightMenu= (Button)this.findViewById(R.id.btnTopRightMenu);

		title.setText(getString(R.string.i18_sale_volume_query));
		btnreturn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		//右上角三个点点出侧边栏
		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();

			}
		});
		
		resultTable = (MyTableView)this.findViewById(R.id.table);
		
		slidingMenu = new SlidingMenu(this);
		//左滑还是右滑
		slidingMenu.setMode(1);
		//设置上层触摸模式
		slidingMenu.setTouchModeAbove(0);
		//滑动过程有渐变效果
		slidingMenu.enableFade();
		//显示阴影
		slidingMenu.enableShadow();
		//设置阴影Drawable
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		//设置渐变程度
		slidingMenu.setFadeDegree(0.35f);
		
    	slidingMenu.setMenu(R.layout.slidermenu_date_2_list);

    	slidingMenu.attachToActivity(this);
		
		final TextView beginDateText = (TextView)findViewById(R.id.tv_begindate);
		final TextView endDateText = (TextView)findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
		LinearLayout sortLayout= (LinearLayout)findViewById(R.id.ll_sort);
		TextView sortString= (TextView)findViewById(R.id.tv_sort);
		noContentText = (TextView)findViewById(R.id.tv_table_nocontent);

		//车型
		final TextView waresNameText1=(TextView)findViewById(R.id.tv_list1_title);
		//经销商
		final TextView dealerNameText=(TextView)findViewById(R.id.tv_list2_title);
		final LinearLayout listLayout1= (LinearLayout)findViewById(R.id.ll_list1);
		final LinearLayout listLayout2= (LinearLayout)findViewById(R.id.ll_list2);

		dealerNameText.setText(getString(R.string.i18_dealer)) ;
		waresNameText1.setText(this.getString(R.string.i18_wares));

		waresGridView=(GridView)findViewById(R.id.gv_list1);

		dealerGridView=(GridView)findViewById(R.id.gv_list2);

		waresEmptyText  = (TextView)findViewById(R.id.tv_list1_nocontent);

		dealerEmptyText = (TextView)findViewById(R.id.tv_list2_nocontent);
		waresSearchEdit = (EditText)findViewById(R.id.et_search1);
		dealerSearchEdit = (EditText)findViewById(R.id.et_search2);

		//隐藏排序按钮

		sortLayout.setVisibility(View.GONE);
		sortString.setVisibility(View.GONE);
		findViewById(R.id.v_spliter8).setVisibility(View.GONE);
		findViewById(R.id.v_spliter9).setVisibility(View.GONE);
		

		
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener()
        {
			public void onMenuClosed()
			{
				//日历选取
				beginDatePicker.clearFocus();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String beginDate = formatter.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
				endDatePicker.clearFocus();
				String endDate = formatter.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
				// On the first close, the last* fields are still null, so equals returns false and
				// a query runs.
				if(beginDate.equals(lastBeginDate) && endDate.equals(lastEndDate) && selectedDealerId.equals(lastDealerId) && selectedWares.equals(lastWares))
				{
					return;
				}
				else
				{
					querySalesVolume();
				}
			}
        });
		Calendar c = Calendar.getInstance();
		// The default range runs from the first day of the current month to today.
		beginDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
        endDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
        beginDateText.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				beginDatePicker.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
        });
        endDateText.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
        });
		//日历结束

        //车型联动
        waresSearchEdit.setVisibility(View.VISIBLE);
        waresSearchEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on every text change and rebuilds the wares grid; the wares list must be
                // loaded first, otherwise the filtered list is empty.
                filterWares(s.toString());
            }
        });

        //经销商联动
        dealerSearchEdit.setVisibility(View.VISIBLE);
        dealerSearchEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s){}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Rebuilds the dealer grid from dealerEntries on every text change.
                filterDealers(s.toString());
            }
        });
        //车型数据显示
		waresNameText1.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				listLayout1.setVisibility(listLayout1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
        });
		//经销商数据显示
		dealerNameText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listLayout2.setVisibility(listLayout2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				
			}
		});

        // Dialog 0 stays up while dealers load; the callback removes it and then calls
        // loadWaresList, which shows dialog 0 again for the wares request.
        this.showDialog(0);
        DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback()
        {
	        public void onDealersLoaded(List dealers)
	        {
	        	dealerNames = new ArrayList();
	        	dealerEntries = new ArrayList();
	        	dealerNames.add(getString(R.string.i18_no_filter));
	        	// A no-filter entry with an empty id is added first, so position 0 always means
	        	// "all dealers".
	        	dealerEntries.add(new String[]{"", getString(R.string.i18_no_filter)});
	        	selectedDealerId="";
	        	for(int i = 0; i < dealers.size(); ++i)
	        	{
	        		// Each dealer map supplies its id and name; the name also goes into
	        		// dealerNames for the grid labels.
	        		dealerEntries.add(new String[]{(String)((HashMap)dealers.get(i)).get("id"), (String)((HashMap)dealers.get(i)).get("name")});
        			dealerNames.add(((HashMap)dealers.get(i)).get("name"));
	        	}

		        if(dealerEntries.size() <= 0)
		        {
					dealerEmptyText.setVisibility(View.VISIBLE);
					dealerGridView.setVisibility(View.GONE);
		        }
		        else
		        {
					dealerEmptyText.setVisibility(View.GONE);
					dealerGridView.setVisibility(View.VISIBLE);
					 //处理经销商联动
					final SliderMenuAdapter adapter=new SliderMenuAdapter(SalesVolumeQueryWithDealerActivity.this, dealerNames);
					dealerGridView.setAdapter(adapter);
					dealerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		            {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							adapter.setSelectedPosition(position);
							// Index 0 already has an empty id; the check below sets the empty
							// value again for that position.
							selectedDealerId = ((String[])dealerEntries.get(position))[0];
							if(position == 0)
							{
								selectedDealerId = "";
							}
						}
		            });
		        }
	        	SalesVolumeQueryWithDealerActivity.this.removeDialog(0);
	        	// Loading the wares only after the dealers have loaded keeps the two dialog-0
	        	// progress phases in sequence.
	        	SalesVolumeQueryWithDealerActivity.this.loadWaresList();	
	        }
        }, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every dialog id gets a progress dialog tied to the callback most recently stored in
		// queryCallback by querySalesVolume.
		return AppHelper.createProgressDialog(this, queryCallback);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Set after super.onDestroy so that any query result delivered afterwards returns early in
		// onResult.
		this.destroyed = true;
	}

	
}
