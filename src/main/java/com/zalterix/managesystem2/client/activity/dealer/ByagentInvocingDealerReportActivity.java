/*
 * Android screen that shows a paged report table fetched over SOAP. The table is filtered by a
 * date range, one agent, an optional ware and a sort type, all picked in a sliding side menu.
 * onCreate wires the views and starts loadWareNames, whose result in turn starts loadAgents. After
 * that, loadReport runs when the menu closes with changed criteria or when the pager's handler
 * fires. The selected* fields hold the pending criteria, and the last* fields hold the criteria of
 * the last report response. Dialog id 0 covers the list loads and id 1 covers the report.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalterix.managesystem2.client.util.PageController;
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

public class ByagentInvocingDealerReportActivity extends BaseActivity {
	MyTableView table;
	TextView tableNoContentView;
	GridView wareGridView;
	GridView agentGridView;
	private EditText agentSearchEdit;
	private EditText wareSearchEdit;
	private TextView wareNoContentView;
	TextView agentNoContentView;
	/**
	 * Ware labels as received, with the "no filter" label always inserted at index 0 by
	 * loadWareNames.
	 */
	ArrayList wareNames;
	ArrayList agentNames;
	List filteredAgentRows; //当前选中的经销商枚举
	ArrayList filteredWareNames; //当前选中的商品枚举
	String selectedAgentId; //当前选中的经销商
	String selectedWare; //当前选中的商品
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	PageController pager;
	/**
	 * Each element is a String[] split from one agent line, with the id at [0] and the display
	 * name at [1].
	 */
	ArrayList agentRows;
	/**
	 * Request arguments, rebuilt by every load method just before its call, so it only reflects
	 * the most recent request.
	 */
	HashMap params;
	/**
	 * Callback of the latest report request, handed to the progress dialog when onCreateDialog
	 * builds it.
	 */
	SoapClient.ResultCallback dialogCallback;
	/**
	 * The last* fields record the criteria of the last report response that arrived empty or
	 * rendered without error; onMenuClosed compares against them to skip reloading.
	 */
	String lastAgentId;
	String lastBeginDate;
	String lastEndDate;
	String lastWare;
	String lastSortType; //上次搜索用的排序类型
	String sortType; //当前搜索用的排序类型

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the progress dialog with whatever dialogCallback is current at the moment
		// showDialog(0) or showDialog(1) first needs it.
		return AppHelper.createProgressDialog(this, dialogCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable_pagination);

		TextView titleView = (TextView)findViewById(R.id.tvtitle);
		Button backButton = (Button)findViewById(R.id.btnreturn);
		Button slideMenuButton = (Button)findViewById(R.id.btnTopRightMenu);

		titleView.setText(getString(R.string.i18_byagent_dealer_invoicing_data));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		slideMenuButton.setVisibility(View.VISIBLE);
		slideMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slidingMenu.toggle();
			}
		});

		table = (MyTableView)findViewById(R.id.table);

		slidingMenu = new SlidingMenu(this);
		// Mode, touch mode and fade degree are passed straight to SlidingMenu; the layout supplies
		// two date pickers, two searchable lists and the sort options.
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.slidermenu_date_2_list);
		slidingMenu.attachToActivity(this);

		//attach date slidermenu controllers
		final TextView beginDateLabel = (TextView)findViewById(R.id.tv_begindate);
		final TextView endDateLabel = (TextView)findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
		tableNoContentView = (TextView)findViewById(R.id.tv_table_nocontent);

		//attach sliding menu controller
		final TextView wareTitle = (TextView)findViewById(R.id.tv_list2_title);
		final TextView agentTitle = (TextView)findViewById(R.id.tv_list1_title);
		final LinearLayout wareLayout = (LinearLayout)findViewById(R.id.ll_list2);
		final LinearLayout agentLayout = (LinearLayout)findViewById(R.id.ll_list1);
		wareGridView = (GridView)findViewById(R.id.gv_list2);
		agentGridView = (GridView)findViewById(R.id.gv_list1);
		wareNoContentView = (TextView)findViewById(R.id.tv_list2_nocontent);
		agentNoContentView = (TextView)findViewById(R.id.tv_list1_nocontent);

		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				// Focus is cleared first so that a value still being typed into a picker field is
				// committed before the date is read.
				beginDatePicker.clearFocus();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// The deprecated Date constructor takes years since 1900 and a zero-based month,
				// which matches what DatePicker returns.
				String nSDate = df.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
				endDatePicker.clearFocus();
				String nEDate = df.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
				// Nothing is reloaded when every criterion equals the last response's. On the
				// first close lastBeginDate is still null, so a load always happens.
				if(nSDate.equals(lastBeginDate) && nEDate.equals(lastEndDate) &&
						(selectedAgentId == null ? lastAgentId == null : selectedAgentId.equals(lastAgentId)) && selectedWare.equals(lastWare) && sortType.equals(lastSortType)) { return; }
				// A reset sends changed criteria back to the first page before loading.
				pager.reset();
				loadReport();
			}
		});

		Calendar cal = Calendar.getInstance();
		// The range defaults to the first day of the current month through today.
		beginDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
		endDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
		beginDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				beginDatePicker.setVisibility((beginDatePicker.getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE);
			}
		});
		endDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endDatePicker.setVisibility((endDatePicker.getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE);
			}
		});
		wareTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wareLayout.setVisibility((wareLayout.getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE);
			}
		});
		agentTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				agentLayout.setVisibility((agentLayout.getVisibility () == View.VISIBLE)?View.GONE:View.VISIBLE);
			}
		});

		agentSearchEdit = (EditText)findViewById(R.id.et_search1);
		wareSearchEdit = (EditText)findViewById(R.id.et_search2);
		agentSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Filtering rebuilds the grid on every keystroke and also moves the selection to
				// the first match.
				filterAgents(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});
		wareSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				filterWares(charSequence.toString());
			}

			@Override
			public void afterTextChanged(Editable editable) {}
		});

		//排序选项
		final TextView sortLabel = (TextView)findViewById(R.id.tv_sort);
		final LinearLayout sortLayout = (LinearLayout)findViewById(R.id.ll_sort);
		final TextView sortDefaultTitle = (TextView)findViewById(R.id.tv_sort1_title);
		final TextView sortStockTitle = (TextView)findViewById(R.id.tv_sort2_title);
		final TextView sortRetailTitle = (TextView)findViewById(R.id.tv_sort3_title);
		// Sort keys are "" (default), "stock" and "retail". Tapping one only records it and
		// highlights it, and the report reloads when the menu closes.
		sortType = "";
		sortLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortLayout.setVisibility((sortLayout.getVisibility() == View.VISIBLE)?View.GONE:View.VISIBLE);
			}
		});
		sortDefaultTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortType = "";
				sortDefaultTitle.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				sortStockTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
				sortRetailTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});
		sortStockTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortType = "stock";
				sortStockTitle.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				sortDefaultTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
				sortRetailTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});
		sortRetailTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sortType = "retail";
				sortRetailTitle.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				sortDefaultTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
				sortStockTitle.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});

		//preare sliding menu content
		loadWareNames();

		//attach pagination controller
		pager = new PageController(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loadReport();
			}
		});
	}

	private void loadReport() {
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final String beginDateText = df.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
		final String endDateText = df.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("begindate", beginDateText);
		params.put("enddate", endDateText);
		params.put("dealerid", selectedAgentId);
		params.put("waresFilter", selectedWare);
		// Page number and size come from the pager and are sent as strings.
		params.put("currentPage", "" + pager.getCurrentPage());
		params.put("rowsCount", "" + pager.getPageSize());
		params.put("sortby", "" + sortType);
		// The criteria are captured now, so selections changed while the request is in flight are
		// not recorded as the last criteria.
		final String queriedAgentId = selectedAgentId;
		final String queriedWare = selectedWare;
		final String queriedSortType = sortType;

		dialogCallback = new SoapClient.ResultCallback() {
			@Override
			public void onResult(List args) {
				//has no content
				List datapart = new ArrayList();
				// Table rows start at index 2 and index 1 carries the page info. A result of 5
				// entries yields 3 rows, and any result of 2 entries or fewer counts as empty.
				for (int i = 2; i < args.size(); i++) {
					datapart.add(args.get(i));
				}

				if (datapart.size() <= 0) {
					pager.hide();

					tableNoContentView.setVisibility(View.VISIBLE);
					table.setVisibility(View.GONE);

					//用于翻页前备份历史版本报表（如果有）
					lastAgentId = queriedAgentId;
					lastBeginDate = beginDateText;
					lastEndDate = endDateText;
					lastWare = queriedWare;
					lastSortType = queriedSortType;
					return;
				}

				String pagerPart = (String)args.get(1);
				// Page info is three comma-separated integers passed in order to setPageInfo; a
				// part that does not parse as an integer makes parseInt throw.
				String[] pageInfo = pagerPart.split(",");

				tableNoContentView.setVisibility(View.GONE);
				table.setVisibility(View.VISIBLE);
				table.setHeaders(getString(R.string.i18_byagentdealerinvocing_titles));
				try {
					// If setRows throws ServiceException, a toast shows its message and the last*
					// fields stay unchanged, so the next menu close reloads.
					table.setRows(datapart);

					//用于翻页前备份历史版本报表（如果有）
					lastAgentId = queriedAgentId;
					lastBeginDate = beginDateText;
					lastEndDate = endDateText;
					lastWare = queriedWare;
					lastSortType = queriedSortType;
					pager.setPageInfo(Integer.parseInt(pageInfo[0]), Integer.parseInt(pageInfo[1]), Integer.parseInt(pageInfo[2]));
					pager.show();
				} catch (ServiceException ex) {
					Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart() {
				// The progress dialog is removed, not just dismissed, so the next showDialog(1)
				// builds a fresh one that uses the newest dialogCallback.
				removeDialog(1);
			}

			@Override
			public void onRetry() {
				loadReport();
			}

			@Override
			public void onBack() {
				// Backing out of a failed request hands control to pager.restorePage, and the
				// criteria that were already recorded stay as they are.
				pager.restorePage();
			}
		};
		showDialog(1);
		Handler asyncHandler = SoapClient.createResultHandler(this, dialogCallback, false);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_report), "GetByAgentDealerDetailInvoicingReport", params, asyncHandler);
	}

	/**
	 * An agent row is kept when the query is null or empty, or when its name contains the query,
	 * ignoring case.
	 */
	private void filterAgents(String value) {
		ArrayList agentNameList = new ArrayList();
		filteredAgentRows = new ArrayList();
		int len = (agentRows == null)?0:agentRows.size();
		for(int i = 0; i < len; i ++) {
			if(value == null || value.equals("") || AppHelper.containsIgnoreCase(((String[])agentRows.get(i))[1], value)) {
				filteredAgentRows.add(agentRows.get(i));
				agentNameList.add(((String[])agentRows.get(i))[1]);
			}
		}
		// The first match becomes the selected agent. When nothing matches, selectedAgentId keeps
		// its previous value even though the grid is empty.
		if(filteredAgentRows.size() > 0) {
			selectedAgentId = ((String[])filteredAgentRows.get(0))[0];
		}
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this, agentNameList);
		agentGridView.setAdapter(adapter);
		agentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int index, long l) {
				adapter.setSelectedPosition(index);
				// Grid positions index into filteredAgentRows, not agentRows, because the adapter
				// was built from the filtered names.
				selectedAgentId = ((String[])filteredAgentRows.get(index))[0];
			}
		});
	}

	private void filterWares(String value) {
		filteredWareNames = new ArrayList();
		int len = (wareNames == null)?0:wareNames.size();
		for(int i = 0; i < len; i ++) {
			// The "no filter" label at index 0 goes through the same match test, so it disappears
			// when the query does not match its text.
			if(value == null || value.equals("") || AppHelper.containsIgnoreCase((String)wareNames.get(i), value)) {
				filteredWareNames.add(wareNames.get(i));
			}
		}
		if(filteredWareNames.size() > 0) {
			selectedWare = "";
			// The reference comparison detects whether the first match is the "no filter" entry
			// itself, in which case the selection stays "". For example, if the query "ab" leaves
			// only "Cab", selectedWare becomes "Cab".
			if(filteredWareNames.get(0) != wareNames.get(0)) {
				selectedWare = (String)filteredWareNames.get(0);
			}
		}
		final SliderMenuAdapter adapter = new SliderMenuAdapter(this, filteredWareNames);
		wareGridView.setAdapter(adapter);
		wareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView adapterView, View view, int index, long l) {
				adapter.setSelectedPosition(index);
				selectedWare = (String)filteredWareNames.get(index);
				// A tap on the "no filter" entry, identified by reference, maps to "", which the
				// report request sends as the ware filter.
				if(filteredWareNames.get(index) == wareNames.get(0)) {
					selectedWare = "";
				}
			}
		});
	}

	private void loadWareNames() {
		// Dialog 0 shows until onStart removes it. Retry repeats this request, and back closes the
		// screen because the menus cannot work without the lists.
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Handler asyncHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onResult(List args) {
				wareNames = new ArrayList();
				wareNames.add(getString(R.string.i18_no_filter));
				// The selection resets to "" (no filter) each time the list arrives, which
				// onMenuClosed relies on when it calls selectedWare.equals.
				selectedWare = "";

				String names = (String)args.get(1);
				if(names.length() > 0) {
					// Names arrive as one comma-joined string with a trailing separator, which
					// substring drops. For example, "A,B," becomes "A" and "B", and an empty
					// string adds no names.
					String[] nPart = names.substring(0, names.length() - 1).split(",");
					for(String mName : nPart) {
						wareNames.add(mName);
					}
				}

				if (wareNames.size() <= 0) {
					wareNoContentView.setVisibility(View.VISIBLE);
					wareGridView.setVisibility(View.GONE);
				} else {
					wareNoContentView.setVisibility(View.GONE);
					wareGridView.setVisibility(View.VISIBLE);

					final SliderMenuAdapter adapter = new SliderMenuAdapter(ByagentInvocingDealerReportActivity.this, wareNames);
					wareGridView.setAdapter(adapter);
					wareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView adapterView, View view, int index, long l) {
							adapter.setSelectedPosition(index);
							// This first grid indexes wareNames directly, with position 0 standing
							// for no filter.
							selectedWare = (String)wareNames.get(index);
							if(index == 0) {
								selectedWare = "";
							}
						}
					});
				}
				// Agents load only after the ware list has arrived, which keeps one dialog id 0
				// request running at a time.
				loadAgents();
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				loadWareNames();
			}

			@Override
			public void onBack() {
				finish();
			}
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetWaresNameList", params, asyncHandler);
	}

	private void loadAgents() {
		showDialog(0);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("agentType", "");
		// Whether closed dealers are included comes from the "QueryIsWithClosedDealer" setting,
		// which defaults to false and is sent as the text "true" or "false".
		String isWithClosed = "false";
		if (AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false))
			isWithClosed = "true";
		params.put("withclosed", isWithClosed);
		Handler asyncHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onResult(List args) {
				//convert arraylist<string> to string[]
				agentNames = new ArrayList();
				agentRows = new ArrayList();
				// Agent lines start at index 1, and each is split on commas into id and name. For
				// example, "7,North" gives id "7" and name "North"; a line without a comma makes
				// nPart[1] throw.
				for (int i = 1; i < args.size(); i++) {
					String[] nPart = ((String) args.get(i)).split(",");
					agentRows.add(nPart);
					agentNames.add(nPart[1]);
				}
				if (agentRows.size() > 0) {
					// The first agent is preselected, because this list has no "no filter" entry
					// and the report always sends a dealer id.
					selectedAgentId = ((String[])agentRows.get(0))[0];
				}

				if (agentRows.size() <= 0) {
					agentNoContentView.setVisibility(View.VISIBLE);
					agentGridView.setVisibility(View.GONE);
				} else {
					agentNoContentView.setVisibility(View.GONE);
					agentGridView.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(ByagentInvocingDealerReportActivity.this, agentNames);
					agentGridView.setAdapter(adapter);
					agentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView adapterView, View view, int index, long l) {
							adapter.setSelectedPosition(index);
							// Positions map into the full agentRows here, because this adapter was
							// built from the unfiltered names.
							selectedAgentId = ((String[])agentRows.get(index))[0];
						}
					});
				}
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				loadAgents();
			}

			@Override
			public void onBack() {
				finish();
			}
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_salehandle), "GetAgentlistByUser", params, asyncHandler);
	}

}
