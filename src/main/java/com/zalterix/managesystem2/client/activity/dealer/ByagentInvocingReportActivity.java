/*
 * Shows a by-agent invoicing report in a table and lets the user narrow it from a sliding side
 * menu that holds a date range, a wares list and an agent list. On creation the views and menu are
 * built, the range defaults to the current month up to today, and the wares names are fetched over
 * SOAP; their success callback then fetches the agents. The report itself is requested when the
 * menu closes, and only if the dates, agent or wares differ from those of the last query that
 * completed. The current choice lives in the shared fields selectedWares and selectedDealerId,
 * which the grid click handlers and the search filters overwrite and loadReport reads.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ByagentInvocingReportActivity extends BaseActivity{
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	TextView noContentText;
	GridView list1Grid;
	GridView list3Grid;
	private TextView list1NoContent;
	TextView list3NoContent;
	SliderMenuAdapter list3Adapter = null;
	private EditText search1Edit;
	EditText search3Edit;
	
	/**
	 * Request map for the next SOAP call; each loader replaces it with a fresh map before calling,
	 * so it only ever holds one request's parameters.
	 */
	HashMap params;
	/**
	 * Wares names shown in the first grid; index 0 is always the localized no-filter label.
	 */
	ArrayList list1Items;
	ArrayList filteredList1;
	/**
	 * One String[] per agent, with the id at [0] and the display label at [1]; index 0 is the
	 * sentinel {"", no-filter label}.
	 */
	ArrayList list3Items;
	ArrayList list3Labels;
	List filteredList3;
	/**
	 * An empty string means no wares filter; the value is sent as waresFilter.
	 */
	String selectedWares;
	/**
	 * The last* fields hold the parameters of the most recent report query that finished, used by
	 * the menu-close check to skip identical reloads.
	 */
	String lastWares;
	String selectedDealerId;
	String lastDealerId;
	String lastBeginDate;
	String lastEndDate;
	MyTableView reportTable;
	/**
	 * Built anew on each loadReport call and also handed to the progress dialog by onCreateDialog.
	 */
	ResultCallback reportCallback;
	SliderMenuAdapter list1Adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_reporttable);
		TextView title =(TextView)findViewById(R.id.tvtitle);
		Button returnBtn =(Button)findViewById(R.id.btnreturn);
		Button menuBtn =(Button)findViewById(R.id.btnTopRightMenu);
		title.setText(getString(R.string.i18_byagent_invoicing_data));
		returnBtn.setOnClickListener(new OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
                finish();
            }
        }); 
		
		menuBtn.setVisibility(View.VISIBLE);
		menuBtn.setOnClickListener(new OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
                slidingMenu.toggle();
            }
        });
		
		reportTable = (MyTableView)findViewById(R.id.table);
		
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree((float)0.35);
		// The menu layout supplies the date pickers, the two selectable grids and their search
		// boxes looked up below.
		slidingMenu.setMenu(R.layout.dealer_date_3_combo_list_slidermenu);
		slidingMenu.attachToActivity(this);
		
		TextView tvBeginDate = (TextView)findViewById(R.id.tv_begindate);
		TextView tvEndDate = (TextView)findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
		noContentText = (TextView)findViewById(R.id.tv_table_nocontent);
		
		final TextView tvList1Title = (TextView)findViewById(R.id.tv_list1_title);
		final TextView tvList3Title = (TextView)findViewById(R.id.tv_list3_title);
		TextView tvList2Title = (TextView)findViewById(R.id.tv_list2_title);
		final LinearLayout llList1 = (LinearLayout)findViewById(R.id.ll_list1);
		final LinearLayout llList3 = (LinearLayout)findViewById(R.id.ll_list3);
		list1Grid = (GridView)findViewById(R.id.gv_list1);
		list3Grid = (GridView)findViewById(R.id.gv_list3);
		list1NoContent = (TextView)findViewById(R.id.tv_list1_nocontent);
		list3NoContent = (TextView)findViewById(R.id.tv_list3_nocontent);
		
		// Only lists 1 and 3 of the menu layout are used, so the second list's title is hidden and
		// the third is relabeled as the agent list.
		tvList2Title.setVisibility(View.GONE);
		tvList3Title.setText(R.string.i18_agent);
		
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener(){
			@Override
			public void onMenuClosed()
			{
				// Focus is cleared before reading so a value still being edited in the picker is
				// the one that gets read.
				beginDatePicker.clearFocus();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// The Date constructor takes the year minus 1900 and a 0-based month, which
				// matches DatePicker.getMonth, so picker month 0 formats as "01".
				String beginDate = sdf.format(new Date(beginDatePicker.getYear() - 1900, 
						beginDatePicker.getMonth(), 
						beginDatePicker.getDayOfMonth()));
				
				endDatePicker.clearFocus();
				String endDate = sdf.format(new Date(endDatePicker.getYear() - 1900, 
						endDatePicker.getMonth(), 
						endDatePicker.getDayOfMonth()));
				
				// If same as last time, do not refresh
				if (beginDate.equals(lastBeginDate) && 
						endDate.equals(lastEndDate) && 
						selectedDealerId.equals(lastDealerId) && 
						selectedWares.equals(lastWares))
				{
					// Closing the menu without changing anything sends no request.
					return;								
				}
				
				loadReport();
			}	
		});
		
		// The begin date is day 1 of the current month and the end date is today, giving a
		// month-to-date default range.
		Calendar c = Calendar.getInstance();
		beginDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);		
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
		endDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
		
		// Tapping a date label shows or hides its picker.
		tvBeginDate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				beginDatePicker.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		
		tvEndDate.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				endDatePicker.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		
		// The two titles act as tabs; only the agent tab shows its search box, and the highlighted
		// title marks the active one.
		tvList1Title.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				llList1.setVisibility(View.VISIBLE);
				llList3.setVisibility(View.GONE);
				search3Edit.setVisibility(View.GONE);
				tvList1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				tvList3Title.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});
		
		tvList3Title.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				llList1.setVisibility(View.GONE);
				llList3.setVisibility(View.VISIBLE);
				search3Edit.setVisibility(View.VISIBLE);
				tvList1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
				tvList3Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);				
			}
			
		});
		
		search1Edit = (EditText)findViewById(R.id.et_search1);
		search3Edit = (EditText)findViewById(R.id.et_search3);
		// Every text change re-filters the wares grid immediately.
		search1Edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				filterList1(s.toString());
			}
		});
		
		search3Edit.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
				filterList3(s.toString());
			}
		});
		
		// Startup chain is wares names, then agents; no report is requested until the menu is
		// first closed.
		loadWaresNames();		
	}
	
	@Override
    protected Dialog onCreateDialog(final int id)
    {
		// Dialog ids 0 and 1 both yield the same progress dialog, tied to whatever reportCallback
		// is current at creation time.
		return AppHelper.createProgressDialog(this,	reportCallback);
    }
	
	private void loadWaresNames()
	{	
		// Dialog 0 stays up until the result handler calls onStart, which removes it.
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		
		final Handler handler = SoapClient.createResultHandler(this, new ResultCallback(){			
			@Override
			public void onResult(List result)
			{
				list1Items = new ArrayList();
				list1Items.add(getString(R.string.i18_no_filter));
				selectedWares = "";
				// Element 1 is a comma-joined list with a trailing separator; the last character
				// is cut before splitting, so "A,B," becomes ["A", "B"]. An empty string adds
				// nothing beyond the no-filter entry.
				String waresListStr = (String)result.get(1);
				if (waresListStr.length() > 0)	// any result
				{
					waresListStr = waresListStr.substring(0, waresListStr.length() - 1);
					String[] waresNames = waresListStr.split(",");
					for (int i = 0; i < waresNames.length; i++)
					{
						list1Items.add(waresNames[i]);
					}
				}
					
				if (list1Items.size() <= 0)
				{
					list1NoContent.setVisibility(View.VISIBLE);
					list1Grid.setVisibility(View.GONE);
				}
				else
				{
					list1NoContent.setVisibility(View.GONE);
					list1Grid.setVisibility(View.VISIBLE);
					list1Adapter = new SliderMenuAdapter(ByagentInvocingReportActivity.this, list1Items);
					list1Grid.setAdapter(list1Adapter);
			        list1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                @Override
		                public void onItemClick(AdapterView parent, View view, int position, long id)
		                {
		                	// Any wares click first resets both grids to the no-filter item and
		                	// clears both selections, so picking a ware also drops the agent
		                	// choice.
		                	if (list1Adapter != null)
		                	{
		                		list1Adapter.setSelectedPosition(0);
		                	}
		                	if (list3Adapter != null)
		                	{
		                		list3Adapter.setSelectedPosition(0);
		                	}
		                	selectedWares = "";
		                	selectedDealerId = "";
		                	
		                	list1Adapter.setSelectedPosition(position);
		                	selectedWares = (String)list1Items.get(position);
		                	// Position 0 is the no-filter label, which maps to an empty filter.
		                	if (position == 0)
		                	{
		                		selectedWares = "";
		                	}	                	
		                }
					});					
				}
				
				// Agents are requested only after the wares call succeeds, so the two dialog-0
				// requests never overlap.
				loadAgents();
			}
			
			@Override
			public void onBack() 
			{
				// Backing out of the error prompt closes the whole screen, since the menu cannot
				// work without its lists.
				finish();
			}
			
            @Override
            public void onStart() 
            {
            	removeDialog(0);
            }

            @Override
            public void onRetry() 
            {
				// Retry repeats the wares request and, on success, the agent request after it.
				loadWaresNames();
            }
		}, true);
		
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_salehandle), 
				"GetWaresNameList", 
				params, 
				handler);
	}
	
	private void filterList1(String filter)
	{
		filteredList1 = new ArrayList();
		// A null list (search typed before loading finished) is treated as empty.
		for (int i = 0; i < (list1Items == null ? 0 : list1Items.size()); i++)
		{
			// An empty or null filter keeps every item; otherwise matching is a case-insensitive
			// substring test.
			if (filter == null || filter.equals("") || 
					AppHelper.containsIgnoreCase((String)list1Items.get(i), filter))
			{
				filteredList1.add(list1Items.get(i));
			}
		}					
		
		// The first match becomes the selection and the agent choice is cleared; typing "ab" over
		// ["Xab", "Yab"] selects "Xab". If the no-filter label is the first match, the filter
		// becomes empty.
		if (filteredList1.size() > 0)
		{
        	selectedWares = "";
        	selectedDealerId = "";
			selectedWares = (String)filteredList1.get(0);
			if (selectedWares.equals(getString(R.string.i18_no_filter)))
			{
				selectedWares = "";
			}
		}
		
		// Clicks on the filtered grid index into filteredList1, not list1Items, and unlike the
		// full-list handler they leave the agent selection alone.
		final SliderMenuAdapter adapter = new SliderMenuAdapter(ByagentInvocingReportActivity.this, filteredList1);
		list1Grid.setAdapter(adapter);
        list1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
            	adapter.setSelectedPosition(position);
            	selectedWares = (String)filteredList1.get(position);
            	if (selectedWares.equals(getString(R.string.i18_no_filter)))
            	{
            		selectedWares = "";
            	}
            }
		});		
	}
	
	/**
	 * Filters agents by their label and auto-selects the first match's id, clearing the wares
	 * choice as well.
	 */
	private void filterList3(String filter)
	{
		ArrayList filteredList3Labels = new ArrayList();
		filteredList3 = new ArrayList();		
		for (int i = 0; i < (list3Items == null ? 0 : list3Items.size()); i++)
		{
			if (filter == null || filter.equals("") || 
					AppHelper.containsIgnoreCase(((String[])list3Items.get(i))[1], filter))
			{
				filteredList3.add(list3Items.get(i));
				filteredList3Labels.add(((String[])list3Items.get(i))[1]);
			}
		}		
		
		if (filteredList3.size() > 0)
		{
        	selectedWares = "";
        	selectedDealerId = "";
			// The no-filter sentinel has an empty id, so if it is the first match no agent filter
			// is applied.
			selectedDealerId = ((String[])filteredList3.get(0))[0];
		}
		
		final SliderMenuAdapter adapter = new SliderMenuAdapter(ByagentInvocingReportActivity.this, filteredList3Labels);
		list3Grid.setAdapter(adapter);
        list3Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
            	adapter.setSelectedPosition(position);
            	// Positions refer to filteredList3, which is kept aligned with the label list
            	// given to the adapter.
            	selectedDealerId = ((String[])filteredList3.get(position))[0];
            }
		});
	}
	
	private void loadReport()
	{
		// Dates are formatted exactly as in the menu-close check so that the strings compare equal
		// there.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final String beginDate = sdf.format(new Date(beginDatePicker.getYear() - 1900, 
				beginDatePicker.getMonth(), 
				beginDatePicker.getDayOfMonth()));
		
		final String endDate = sdf.format(new Date(endDatePicker.getYear() - 1900, 
				endDatePicker.getMonth(), 
				endDatePicker.getDayOfMonth()));
		
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("begindate", beginDate);
		params.put("enddate", endDate);
		params.put("dealerid", selectedDealerId);
		params.put("waresFilter", selectedWares);		
		// The selection is captured now so that changes made while the request is in flight do not
		// alter what gets recorded as the last query.
		final String queriedDealerId = selectedDealerId;
		final String queriedWares = selectedWares;

		reportCallback = new ResultCallback()
		{
			@Override
			public void onResult(List result)
			{
				// Skip the first element of the result
				List reportData = new ArrayList();
				// Element 0 is dropped and each remaining element becomes one table row.
				for (int i = 1; i < result.size(); i++)
				{
					reportData.add(result.get(i));
				}
				
				// An empty result still records the query as done, so closing the menu again with
				// the same choices does not resend it.
				if (reportData.size() <= 0)
				{
					noContentText.setVisibility(View.VISIBLE);
					reportTable.setVisibility(View.GONE);
					lastDealerId = queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					lastWares = queriedWares;
					
					return;
				}
				
				noContentText.setVisibility(View.GONE);
				reportTable.setVisibility(View.VISIBLE);
				
				// Column headers come from a single string resource that the table splits itself.
				reportTable.setHeaders(getString(R.string.i18_byagentinvocing_titles));
				
				try 
				{
					reportTable.setRows(reportData);
				}
				catch (ServiceException ex)
				{
					Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				lastDealerId = queriedDealerId;
				lastBeginDate = beginDate;
				lastEndDate = endDate;
				lastWares = queriedWares;
			}
			
			@Override
			public void onBack()
			{
			}
			
			@Override
			public void onStart() 
			{
				// Removes the dialog shown just before the call.
				removeDialog(1);				
			}

			@Override
			public void onRetry() 
			{
				// Retry rebuilds the request from the current picker values and selections.
				loadReport();
			}
		};
		
		showDialog(1);
		final Handler handler = SoapClient.createResultHandler(this, reportCallback, false);
		
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_report), 
				"GetByAgentInvoicingReport", 
				params, 
				handler);
	}
	
	/**
	 * Fetches the agents the user may query, optionally including closed dealers, and fills the
	 * agent grid with a leading no-filter entry.
	 */
	private void loadAgents()
	{	
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("agentType", "");
		SharedPreferences pref = AppHelper.getSettings(this);
		// The stored preference (default false) is sent as the string "true" or "false".
		boolean isWithClose = pref.getBoolean("QueryIsWithClosedDealer", false);
		params.put("withclosed", isWithClose ? "true" : "false");
		
		final Handler handler = SoapClient.createResultHandler(this, new ResultCallback(){			
			@Override
			public void onResult(List result)
			{
				list3Labels = new ArrayList();
				list3Items = new ArrayList();
				list3Labels.add(getString(R.string.i18_no_filter));
				// The sentinel entry keeps list positions aligned with list3Labels and maps to an
				// empty dealer id.
				list3Items.add(new String[]{"", getString(R.string.i18_no_filter)});
				selectedDealerId = "";
				for (int i = 1; i < result.size(); i++)	// the first element is skipped
				{
					// Each row is expected to hold at least an id and a label separated by commas,
					// so "7,North" gives id "7" and label "North".
					String[] agentInfo = ((String)result.get(i)).split(",");
					list3Items.add(agentInfo);
					list3Labels.add(agentInfo[1]);
				}
					
				if (list3Items.size() <= 0)
				{
					list3NoContent.setVisibility(View.VISIBLE);
					list3Grid.setVisibility(View.GONE);
				}
				else
				{
					list3NoContent.setVisibility(View.GONE);
					list3Grid.setVisibility(View.VISIBLE);
					list3Adapter = new SliderMenuAdapter(ByagentInvocingReportActivity.this, list3Labels);
					list3Grid.setAdapter(list3Adapter);
					list3Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                @Override
		                public void onItemClick(AdapterView parent, View view, int position, long id)
		                {
		                	// Same reset as the wares click: picking an agent also clears the
		                	// wares filter and moves the wares highlight to no filter.
		                	if (list1Adapter != null)
		                	{
		                		list1Adapter.setSelectedPosition(0);
		                	}
		                	if (list3Adapter != null)
		                	{
		                		list3Adapter.setSelectedPosition(0);
		                	}
		                	selectedWares = "";
		                	selectedDealerId = "";
		                	
		                	list3Adapter.setSelectedPosition(position);
		                	selectedDealerId = ((String[])list3Items.get(position))[0];
		                	if (position == 0)
		                	{
		                		selectedDealerId = "";
		                	}	                	
		                }
					});					
				}
			}
			
			@Override
			public void onBack() 
			{
				finish();
			}
			
            @Override
            public void onStart() 
            {
            	removeDialog(0);
            }

            @Override
            public void onRetry() 
            {
				// Retry repeats only the agent request; the wares list already loaded is kept.
				loadAgents();
            }
		}, true);
		
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_salehandle), 
				"GetAgentlistByUser", 
				params, 
				handler);
	}

}
