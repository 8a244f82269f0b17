/*
 * Builds a report screen that sends a date range, a dealer id and a wares name to the
 * QueryDealerInhouseCount SOAP operation and shows the returned rows in a table. On creation it
 * loads the dealer list from DealerCache, then the wares names from GetWaresNameList, and fills
 * two selectable grids in a sliding side menu whose search boxes narrow them. Grid taps and
 * searches only change the selected* fields; the query runs when the menu closes and any setting
 * differs from the applied* values of the last shown result. Progress dialogs 0 and 1 cover the
 * loads and the query, and the destroyed flag keeps a late query result from touching the views.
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

public class DealerInhouseQueryActivity extends BaseActivity
{
	/**
	 * Side menu holding the date pickers and both grids; closing it is what triggers a query.
	 */
	private SlidingMenu slidingMenu;
	MyTableView resultTable;
    /**
     * Request parameters, replaced by a new map before each SOAP call, so the wares load and the
     * query do not share entries.
     */
    HashMap queryParams;

    /**
     * Each entry is a String[]{id, name}; entry 0 is the no-filter choice with id "", so position
     * i in the unfiltered grid maps straight to entry i.
     */
    ArrayList dealerEntries; //dealerid&dealername
    /**
     * Display names in the same order as dealerEntries, used as the data of the unfiltered dealer
     * grid.
     */
    ArrayList dealerNames;
    /**
     * The dealerEntries matching the current search, in grid order, so a tap position indexes this
     * list rather than dealerEntries.
     */
    List filteredDealers;
    ArrayList waresNames;
    /**
     * Holds the same String objects as waresNames, which the identity checks against the no-filter
     * entry in filterWares rely on.
     */
    ArrayList filteredWares;
    /**
     * selected* hold the menu's current choices and applied* the values of the last query whose
     * result was shown; applied* stay null until then, and an empty string means no filter.
     */
    String selectedDealerId;
    String appliedDealerId;
    String selectedWares;
    String appliedWares;
    String appliedBeginDate;
    String appliedEndDate;

    DatePicker beginDatePicker;
    DatePicker endDatePicker;
    TextView tableEmptyView;

    GridView waresGrid;
    GridView dealerGrid;
    TextView waresEmptyView;
    TextView dealerEmptyView;
    private EditText waresSearch;
    private EditText dealerSearch;

    //查询
    SoapClient.ResultCallback queryCallback;
    
    /**
     * Set in onDestroy and checked by the query callback, which can arrive after the activity is
     * gone.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);

		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
		Button btnReturn = (Button)findViewById(R.id.btnreturn);
		Button btnMenu = (Button)findViewById(R.id.btnTopRightMenu);

        tvTitle.setText(getString(R.string.i18_dealer_inhouse_query));
		btnReturn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) { DealerInhouseQueryActivity.this.finish(); }
		});
		btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) { slidingMenu.toggle(); }
        });

        resultTable = (MyTableView)findViewById(R.id.table);

        TextView tipsText = (TextView)findViewById(R.id.tvTopTip);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(getString(R.string.i18_include_dispatch_order_no_child));
        
	  	//初始化滑动菜单
	  	slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.enableFade();
        slidingMenu.enableShadow();
        slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
        slidingMenu.setFadeDegree((float)0.35);
        slidingMenu.setMenu(R.layout.slidermenu_date_2_list);
        slidingMenu.attachToActivity(this);

        TextView tvBeginDate = (TextView)findViewById(R.id.tv_begindate);
        TextView tvEndDate = (TextView)findViewById(R.id.tv_enddate);
        beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
        endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
        final LinearLayout llSort = (LinearLayout)findViewById(R.id.ll_sort);
        TextView tvSort = (TextView)findViewById(R.id.tv_sort);
        tableEmptyView = (TextView)findViewById(R.id.tv_table_nocontent);
        final TextView tvList1Title = (TextView)findViewById(R.id.tv_list1_title);
        final TextView tvList2Title = (TextView)findViewById(R.id.tv_list2_title);
        final LinearLayout llList1 = (LinearLayout)findViewById(R.id.ll_list1);
        final LinearLayout llList2 = (LinearLayout)findViewById(R.id.ll_list2);
        tvList2Title.setText(getString(R.string.i18_dealer));
        tvList1Title.setText(getString(R.string.i18_wares));
        waresGrid = (GridView)findViewById(R.id.gv_list1);
        dealerGrid = (GridView)findViewById(R.id.gv_list2);
        waresEmptyView = (TextView)findViewById(R.id.tv_list1_nocontent);
        dealerEmptyView = (TextView)findViewById(R.id.tv_list2_nocontent);
        waresSearch = (EditText)findViewById(R.id.et_search1);
        dealerSearch = (EditText)findViewById(R.id.et_search2);
        llSort.setVisibility(View.GONE);
        tvSort.setVisibility(View.GONE);
        findViewById(R.id.v_spliter8).setVisibility(View.GONE);
        findViewById(R.id.v_spliter9).setVisibility(View.GONE);
        
        slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener()
        {
            public void onMenuClosed()
            {
                //判断设置是否变化，变化时重新查询
                beginDatePicker.clearFocus();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // java.util.Date takes the year minus 1900 and a zero-based month, the same base
                // as DatePicker.getMonth, so month index 0 formats as "01".
                String beginDate = formatter.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
                // Clearing focus before reading each picker lets a value still being typed into it
                // be committed first.
                endDatePicker.clearFocus();
                String endDate = formatter.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
                // Before any result is shown appliedBeginDate is null, so equals fails and the
                // first close always queries; later, an unchanged range, dealer and wares skip the
                // call.
                if (!(beginDate.equals(appliedBeginDate)
                        && endDate.equals(appliedEndDate)
                        && selectedDealerId.equals(appliedDealerId)
                        && selectedWares.equals(appliedWares)))
                    queryDealerInhouseCount();
            }
        });

        //时间
        Calendar calendar = Calendar.getInstance();
        // The default range is the first day of the current month through today; no query runs
        // until the menu is first closed.
        beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
        endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);

        tvBeginDate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Tapping a date label shows or hides its picker.
                beginDatePicker.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        //配件
        waresSearch.setVisibility(View.VISIBLE);
        waresSearch.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                // Each keystroke rebuilds the wares grid from the full list and also changes
                // selectedWares (see filterWares).
                filterWares(arg0.toString());
            }
        });

        //经销商
        dealerSearch.setVisibility(View.VISIBLE);
        dealerSearch.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable arg0) {}
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
                // Each keystroke rebuilds the dealer grid from dealerEntries and also changes
                // selectedDealerId.
                filterDealers(arg0.toString());
            }
        });
        
        //列表开关
        tvList1Title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                llList1.setVisibility(llList1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        tvList2Title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                llList2.setVisibility(llList2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        
        // Dialog 0 is removed once dealers arrive and shown again by loadWaresList; removeDialog,
        // unlike dismissDialog, makes the next showDialog build a fresh dialog.
        showDialog(0);
        // Whether closed dealers are included comes from the QueryIsWithClosedDealer setting,
        // false when it is unset.
        DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback()
        {
            @Override
            public void onDealersLoaded(List dealerList)
            {
            	dealerNames = new ArrayList();
                dealerEntries = new ArrayList();
                // Position 0 in both lists is the no-filter choice; its id "" is what the query
                // sends as dealerid.
                dealerNames.add(getString(R.string.i18_no_filter));
                dealerEntries.add(new String[]{"", getString(R.string.i18_no_filter)});
                selectedDealerId = "";
            	// Each dealer map gives one entry from its id and name keys, e.g. {id "7", name
            	// "North"} becomes String[]{"7", "North"} at position i + 1.
            	for (int i = 0; i < dealerList.size(); i++)
            	{
            		dealerEntries.add(new String[]{
            				(String)(((HashMap)dealerList.get(i)).get("id")),
            				(String)(((HashMap)dealerList.get(i)).get("name"))});
            		dealerNames.add(((HashMap)dealerList.get(i)).get("name"));
            	}
            	if (dealerEntries.size() <= 0)
                {
                    dealerEmptyView.setVisibility(View.VISIBLE);
                    dealerGrid.setVisibility(View.GONE);
                }
                else
                {
                    dealerEmptyView.setVisibility(View.GONE);
                    dealerGrid.setVisibility(View.VISIBLE);
                    final SliderMenuAdapter listAdapter = new SliderMenuAdapter(
                            DealerInhouseQueryActivity.this, dealerNames);
                    dealerGrid.setAdapter(listAdapter);
                    dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            listAdapter.setSelectedPosition(i);
                            // The grid shows dealerNames, aligned with dealerEntries, so position
                            // i gives that entry's id.
                            selectedDealerId = ((String[])dealerEntries.get(i))[0];
                            if (i == 0) selectedDealerId = "";
                        }
                    });
                }
                removeDialog(0);

                // Wares are loaded only after the dealers arrive, so the two loads run one after
                // the other.
                loadWaresList();
            }
        }, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
    }
    
    private void loadWaresList()
    {
        showDialog(0);
        queryParams = new HashMap();
        queryParams.put("serviceToken", AppHelper.cachedString);
        Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback()
        {
            public void onStart() {}
            // Going back from this load finishes the activity.
            public void onBack()
            {
                finish();
            }
            public void onResult(List result)
            {
                String item = "";
                waresNames = new ArrayList();
                waresNames.add(getString(R.string.i18_no_filter));
                selectedWares = "";
                // Element 1 holds all names as one comma-joined string, e.g. "Bolt,Nut," is cut to
                // "Bolt,Nut" and split into Bolt and Nut after the no-filter entry; an empty
                // string adds nothing.
                item = (String)result.get(1);
                // 返回值以逗号分隔，末尾多一个逗号
                if (item.length() > 0)
                {
                    item = item.substring(0, item.length() - 1);
                    String[] _o = item.split(",");
                    for (int i = 0; i < _o.length; i++)
                        waresNames.add(_o[i]);
                }

                if (waresNames.size() <= 0)
                {
                    waresEmptyView.setVisibility(View.VISIBLE);
                    waresGrid.setVisibility(View.GONE);
                }
                else
                {
                    waresEmptyView.setVisibility(View.GONE);
                    waresGrid.setVisibility(View.VISIBLE);
                    final SliderMenuAdapter listAdapter = new SliderMenuAdapter(DealerInhouseQueryActivity.this, waresNames);
                    waresGrid.setAdapter(listAdapter);
                    waresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                        {
                            listAdapter.setSelectedPosition(i);
                            // Position 0 is the no-filter entry and is sent as an empty waresName.
                            selectedWares = (String)waresNames.get(i);
                            if (i == 0) selectedWares = "";
                        }
                    });
                }
                removeDialog(0);
            }

            // Retrying reruns the whole load, which recreates waresNames and resets selectedWares.
            public void onRetry()
            {
                loadWaresList();
            }
        }, true);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", queryParams, handler);
    }
    
    /**
     * Keeps the names containing filter, ignoring case, or all of them when the filter is null or
     * empty; before the names load, waresNames is null and the grid gets an empty list.
     */
    private void filterWares(String filter)
    {
        filteredWares = new ArrayList();
        for (int i = 0; i < (waresNames == null ? 0 : waresNames.size()); i++)
        {
            if ((filter == null || filter.equals("")) ||
                    AppHelper.containsIgnoreCase((String)waresNames.get(i), filter))
            {
                filteredWares.add(waresNames.get(i));
            }

        }
        
        // The first match becomes the selection without a tap, so closing the menu after typing
        // queries for it; e.g. if only Bolt matches, selectedWares becomes Bolt.
        if(filteredWares.size() > 0)
        {
            selectedWares = "";
            selectedWares = (String)filteredWares.get(0);
            // The "no filter" entry (waresNames[0]) means no wares filter, as in the full grid.
            if (filteredWares.get(0) == waresNames.get(0)) selectedWares = "";
        }
        final SliderMenuAdapter listAdapter = new SliderMenuAdapter(this, filteredWares);
        waresGrid.setAdapter(listAdapter);
        // Tap positions index filteredWares, the list the new adapter shows.
        waresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int i , long l)
            {
                listAdapter.setSelectedPosition(i);
                selectedWares = (String)filteredWares.get(i);
                // Identity rather than equals matches only the no-filter object, even if a wares
                // name has the same text as its label.
                if (filteredWares.get(i) == waresNames.get(0)) selectedWares = "";
            }
        });
    }
    
    /**
     * Same scheme as filterWares for dealers: matches on the name (element 1) but keeps whole
     * entries so a position gives the id.
     */
    private void filterDealers(String filter)
    {
        ArrayList dealers = new ArrayList();
        filteredDealers = new ArrayList();
        for (int i = 0; i < (dealerEntries == null ? 0 : dealerEntries.size()); i++)
        {
            if ((filter == null || filter.equals("")) ||
                    AppHelper.containsIgnoreCase(((String[])dealerEntries.get(i))[1], filter))
            {
                filteredDealers.add(dealerEntries.get(i));
                dealers.add(((String[])dealerEntries.get(i))[1]);
            }
        }
        
        // The first match's id is selected, which for an empty filter is the no-filter id ""; if
        // nothing matches, the previous selection stays while the grid is empty.
        if(filteredDealers.size() > 0)
        {
            selectedDealerId = ((String[])filteredDealers.get(0))[0];
        }
        final SliderMenuAdapter listAdapter = new SliderMenuAdapter(this, dealers);
        dealerGrid.setAdapter(listAdapter);
        dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listAdapter.setSelectedPosition(i);
                selectedDealerId = ((String[]) filteredDealers.get(i))[0];
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Both dialog ids get the same progress dialog built around the current queryCallback,
    	// which is still null before the first query.
    	return AppHelper.createProgressDialog(this, queryCallback);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
    }

    //查询
    private void queryDealerInhouseCount()
    {
        // Dates are formatted exactly as in onMenuClosed, so the applied values compare equal to
        // what the next close computes.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final String begindate = formatter.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
        final String enddate = formatter.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
        // These copies are what the callback stores as applied, since the selected fields can
        // change while the call runs.
        final String dealerid = selectedDealerId;
        final String waresName = selectedWares;

        queryParams = new HashMap();
        queryParams.put("serviceToken", AppHelper.cachedString);
        queryParams.put("dealerid", selectedDealerId);
        queryParams.put("waresName", selectedWares);
        queryParams.put("begindate", begindate);
        queryParams.put("enddate", enddate);

        queryCallback = new SoapClient.ResultCallback()
        {
            public void onBack() {}

            public void onResult(List result)
            {
                if (destroyed) return;

                // Element 0 is skipped and each later element becomes one table row, so a result
                // of size 1 shows the empty view.
                List list = new ArrayList();
                for (int i = 1; i < result.size(); i++)
                    list.add(result.get(i));

                if (list.size() <= 0)
                {
                    tableEmptyView.setVisibility(View.VISIBLE);
                    resultTable.setVisibility(View.GONE);
                    // An empty result still counts as applied, so closing the menu again with
                    // unchanged settings does not repeat the query.
                    appliedDealerId = dealerid;
                    appliedWares = waresName;
                    appliedBeginDate = begindate;
                    appliedEndDate = enddate;
                    return;
                }

                tableEmptyView.setVisibility(View.GONE);
                resultTable.setVisibility(View.VISIBLE);
                // All column headers come from one string resource.
                resultTable.setHeaders(getString(R.string.i18_querydealerinhousecount_titles));
                try
                {
                    resultTable.setRows(list);
                    // Applied values change only after setRows succeeds; on a ServiceException
                    // they keep their old values, so the next close reruns the query even with
                    // unchanged settings.
                    appliedDealerId = dealerid;
                    appliedWares = waresName;
                    appliedBeginDate = begindate;
                    appliedEndDate = enddate;
                }
                catch (ServiceException e)
                {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            public void onRetry()
            {
                // A retry rebuilds the parameters from the current pickers and selections, not
                // from the values captured for this call.
                queryDealerInhouseCount();
            }

            public void onStart()
            {
                removeDialog(1);
            }
        };
        // Dialog 1 is removed in onStart of the callback above. It is shown only now, so that
        // cancelling it cancels this query's callback.
        showDialog(1);
        Handler handler = SoapClient.createResultHandler(this, queryCallback, false);
        SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "QueryDealerInhouseCount", queryParams, handler);
    }
}
