/*
 * Shows an invoicing report table for the agent type passed in the intent, filtered through a
 * sliding side menu. The menu holds two date pickers and three lists: ware names, ware properties
 * and agents or dealers. onCreate sets up the views and starts a chain of SOAP loads, where each
 * result handler starts the next: property list, then ware name list, then agent list. Taps and
 * search boxes write the shared fields waresFilter, propertyFilter and dealerId. Closing the menu
 * compares those fields and the dates with the last queried values, and calls loadInvoicingReport
 * only when something differs.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AgentInvocingReportNewActivity extends BaseActivity {
	/**
	 * 显示窗体
	 */
	MyTableView reportTable;

	/**
	 * 条件
	 */
	private SlidingMenu slidingMenu;

	TextView list1NoContent;
	private TextView list2NoContent;
	TextView list3NoContent;
	CheckBox distinctColorCheckBox;

	TextView tableNoContent;

	/**
	 * 开始日期
	 */
	DatePicker beginDatePicker;
	DatePicker endDatePicker;

	GridView list1Grid;
	private GridView list2Grid;
	GridView list3Grid;

	EditText search3Edit;
	private EditText search1Edit;

	/**
	 * Current filter values sent with the report query; an empty string means no filter on that
	 * field.
	 */
	String waresFilter;
	String propertyFilter;
	String dealerId;

	/**
	 * 记录上次筛选条件
	 */
	String lastWaresFilter;
	String lastPropertyFilter;
	String lastDealerId;
	String lastBeginDate;
	String lastEndDate;
	/**
	 * Values of the last query that got a result, so closing the menu can skip an unchanged query.
	 * lastDistinctColor starts false, so an unchecked box counts as unchanged.
	 */
	Boolean lastDistinctColor = false;

	/**
	 * Read from the "agenttype" intent extra. "1" and "2" set agent titles; "3" switches to dealer
	 * mode, which changes the list request key and service method, shows the distinct-color
	 * checkbox and uses dealer table headers.
	 */
	String agentType;

	/**
	 * Shared by every request; each load replaces it with a fresh map before its call.
	 */
	HashMap params;

	/**
	 * Ware names shown in list 1; index 0 is the no-filter label.
	 */
	ArrayList list1Items;
	ArrayList filteredList1Items;

	/**
	 * Each row is a server line split on commas, with field 0 as the id and field 1 as the name;
	 * list2Names holds the names in the same order, behind a no-filter row with an empty id.
	 */
	private ArrayList list2Rows;
	private ArrayList list2Names;

	ArrayList list3Rows;
	ArrayList list3Names;

	/**
	 * Subset of list3Rows built by filterList3Rows; its click handler indexes into this list, not
	 * into list3Rows.
	 */
	List filteredList3Rows;

	/**
	 * Stay null until their list has loaded, which is why the click handlers test each one before
	 * resetting its selection.
	 */
	SliderMenuAdapter list1Adapter = null;
	SliderMenuAdapter list2Adapter = null;
	SliderMenuAdapter list3Adapter = null;

	// 载入经销商列表
	void loadAgentList() {
		// Dialog 0 is the list-loading progress dialog; the callback's onStart removes it.
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		// Dealer mode sends "useid"="true"; other modes send "agentType" with the type itself,
		// e.g. agentType "2" gives agentType=2.
		params.put(agentType.equals("3") ? "useid" : "agentType",
				agentType.equals("3")?"true":agentType);

		// The user setting QueryIsWithClosedDealer, default false, goes to the service as the
		// string "true" or "false".
		boolean withClosedAgent = AppHelper.getSettings(this).getBoolean(
				"QueryIsWithClosedDealer", false);
		String tempStr = withClosedAgent ? "true" : "false";

		params.put("withclosed", tempStr);

		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onBack() {
				finish();
			}

			@Override
			public void onResult(List result) {
				// Row 0 of the result is skipped; each later entry is a comma-separated line whose
				// field 0 is the dealer id and field 1 the display name.
				list3Names = new ArrayList();
				list3Rows = new ArrayList();
				list3Names.add(getString(R.string.i18_no_filter));
				list3Rows.add(new String[] { "",
						getString(R.string.i18_no_filter) });

				// The no-filter row is position 0 and no dealer is selected yet, so the dealer
				// filter starts empty.
				dealerId = "";

				for (int i = 1; i < result.size(); i++) {
					String[] fields = ((String) result.get(i)).split(",");
					list3Rows.add(fields);
					list3Names.add(fields[1]);
				}

				if (list3Rows.size() <= 0) {
					list3NoContent.setVisibility(View.VISIBLE);
					list3Grid.setVisibility(View.GONE);
				} else {
					// 显示经销商列表
					list3NoContent.setVisibility(View.GONE);
					list3Grid.setVisibility(View.VISIBLE);

					list3Adapter = new SliderMenuAdapter(
							AgentInvocingReportNewActivity.this, list3Names);
					list3Grid.setAdapter(list3Adapter);

					list3Grid
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView av, View v,
										final int position, long id) {
									// A tap first clears the highlight and filter value of all
									// three lists, so only one of ware, property or dealer filters
									// is active at a time.
									if(list1Adapter != null)
										list1Adapter.setSelectedPosition(0);
									if(list2Adapter != null)
										list2Adapter.setSelectedPosition(0);
									if(list3Adapter != null)
										list3Adapter.setSelectedPosition(0);

									propertyFilter = "";
									waresFilter = "";
									dealerId = "";

									list3Adapter
											.setSelectedPosition(position);

									// Position 0 is the no-filter row, so its id is replaced by an
									// empty dealerId.
									String[] fields = ((String[]) list3Rows.get(position));
									dealerId = fields[0];
									if(position == 0)
										dealerId = "";
								}
							});
				}

			}

			@Override
			public void onRetry() {
				loadAgentList();
			}
		};

		Handler mHandler = SoapClient.createResultHandler(
				AgentInvocingReportNewActivity.this, callback, true);
		String methodName;
		// Dealer mode asks for dealers without agents; other modes ask for agents of the given
		// type.
		if (agentType.equals("3")) {
			methodName = "GetDealerlistWithoutAgentByUser";
		} else
			methodName = "GetAgentlistByUser";

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle), methodName, params,
				mHandler);
	}

	/**
	 * Starts the load chain: its result handler calls loadWaresNameList, whose handler calls
	 * loadAgentList, so the three requests run one after another rather than in parallel.
	 */
	private void loadWaresPropertyList() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);

		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onRetry() {
				loadWaresPropertyList();
			}

			@Override
			public void onBack() {
				finish();
			}

			@Override
			public void onResult(List result) {
				list2Names = new ArrayList();
				list2Rows = new ArrayList();
				list2Names.add(getString(R.string.i18_no_filter));
				list2Rows
						.add(new String[] { "", getString(R.string.i18_no_filter) });

				// Parsing matches loadAgentList: row 0 of the result is skipped and fields are
				// split on commas.
				propertyFilter = "";
				// 转换数据
				for (int i = 1; i < result.size(); i++) {
					String[] fields = ((String) result.get(i)).split(",");
					list2Rows.add(fields);
					list2Names.add(fields[1]);
				}

				if (list2Rows.size() <= 0) {
					list2NoContent.setVisibility(View.VISIBLE);
					list2Grid.setVisibility(View.GONE);
				} else {
					list2NoContent.setVisibility(View.GONE);
					list2Grid.setVisibility(View.VISIBLE);

					list2Adapter = new SliderMenuAdapter(
							AgentInvocingReportNewActivity.this, list2Names);
					list2Grid.setAdapter(list2Adapter);

					list2Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView av, View v,
										final int position, long id) {
									if(list1Adapter != null)
										list1Adapter.setSelectedPosition(0);
									if(list2Adapter != null)
										list2Adapter.setSelectedPosition(0);
									if(list3Adapter != null)
										list3Adapter.setSelectedPosition(0);

									propertyFilter = "";
									waresFilter = "";
									dealerId = "";

									list2Adapter.setSelectedPosition(position);

									String[] fields = ((String[]) list2Rows.get(position));
									// Field 0 of the property row is the id sent as
									// warespropertyFilter; position 0 maps to an empty filter.
									propertyFilter = fields[0];

									if(position == 0)
										propertyFilter = "";
								}
							});

					// The ware list is requested only when the property list was shown, which
					// continues the chain.
					loadWaresNameList();
				}
			}
		};

		Handler mHandler = SoapClient.createResultHandler(
				AgentInvocingReportNewActivity.this, callback, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle),
				"GetWaresPropertyList", params, mHandler);
	}
	
	/**
	 * Rebuilds list 1 from list1Items, keeping items that contain the filter ignoring case; a null
	 * or empty filter keeps all. The first kept item becomes waresFilter and the other filters are
	 * cleared. For example, if only "Abc" matches, waresFilter is "Abc"; an empty filter keeps the
	 * no-filter label first, so waresFilter becomes "".
	 */
	void filterList1Items(String filter) {
		filteredList1Items = new ArrayList();

		// A null list1Items, before the ware list has loaded, makes the loop run zero times and
		// leaves the grid empty.
		for (int i = 0; i < (list1Items == null ? 0 : list1Items.size()); i++) {
			if (filter == null || filter.equals("")
					|| AppHelper.containsIgnoreCase((String) list1Items.get(i), filter))
				filteredList1Items.add(list1Items.get(i));
		}

		// 清空筛选条件
		if (filteredList1Items.size() > 0) {
			// When nothing matches, all three filters keep their previous values.
			propertyFilter = "";
			waresFilter = "";
			dealerId = "";
			waresFilter = (String) filteredList1Items.get(0);
			if (waresFilter.equals(getString(R.string.i18_no_filter)))
				waresFilter = "";
		}

		// 设置列表数据源
		final SliderMenuAdapter adapter = new SliderMenuAdapter(
				AgentInvocingReportNewActivity.this, filteredList1Items);
		list1Grid.setAdapter(adapter);
		list1Grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView av, View v,
							final int position, long id) {
						adapter.setSelectedPosition(position);

						waresFilter =  (String) filteredList1Items.get(position);
						if (waresFilter.equals(getString(R.string.i18_no_filter)))
							waresFilter = "";
					}
				});

	}

	void filterList3Rows(String filter) {
		ArrayList names = new ArrayList();

		filteredList3Rows = new ArrayList();

		// The loop is bounded by list3Names but reads list3Rows; loadAgentList fills both in step,
		// so they have equal length.
		for (int i = 0; i < (list3Names == null ? 0 : list3Names.size()); i++) {
			if (filter == null || filter.equals("")
					|| AppHelper.containsIgnoreCase(((String[]) list3Rows.get(i))[1], filter)) {
				filteredList3Rows.add(list3Rows.get(i));
				names.add(((String[]) list3Rows.get(i))[1]);
			}
		}

		// 清空筛选条件
		if (filteredList3Rows.size() > 0) {
			propertyFilter = "";
			waresFilter = "";
			dealerId = "";
			// The first match's id becomes the dealer filter; if that is the no-filter row, its
			// empty id clears the dealer filter.
			dealerId = ((String[]) filteredList3Rows.get(0))[0];
		}

		// 设置列表数据源
		final SliderMenuAdapter adapter = new SliderMenuAdapter(
				AgentInvocingReportNewActivity.this, names);
		list3Grid.setAdapter(adapter);
		list3Grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView av, View v,
							final int position, long id) {
						adapter.setSelectedPosition(position);

						// Positions follow the filtered order, so filteredList3Rows, not
						// list3Rows, gives the tapped id.
						dealerId = ((String[]) filteredList3Rows
								.get(position))[0];
					}
				});
	}

	/**
	 * 调用webservice加载数据，并显示在tablelayout中
	 */
	void loadInvoicingReport() {
		//开始查询
		showDialog(1);

		beginDatePicker.clearFocus();
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Date takes years since 1900 and a zero-based month, which matches DatePicker.getMonth; a
		// picker at month index 0, day 5 formats as YYYY-01-05.
		final String beginDate = d.format(new Date(beginDatePicker.getYear()-1900,beginDatePicker.getMonth(),beginDatePicker.getDayOfMonth()));
        endDatePicker.clearFocus();
		final String endDate = d.format(new Date(endDatePicker.getYear()-1900,endDatePicker.getMonth(),endDatePicker.getDayOfMonth()));

		// Only dealer mode sends "1" or "0"; other modes send an empty string.
		String distinctColor = "";
		if (agentType.equals("3")) {
			distinctColor = distinctColorCheckBox.isChecked() ? "1" : "0";
		}

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("type", agentType);
		params.put("begindate", beginDate);
		params.put("enddate", endDate);
		params.put("waresFilter", waresFilter);
		params.put("warespropertyFilter", propertyFilter);
		params.put("dealerid", dealerId);
		params.put("distinctColor", distinctColor);
		// Copies taken at request time, so the result records the filters actually queried even if
		// the user changes the selection while the call runs.
		final String queriedWaresFilter = waresFilter;
		final String queriedPropertyFilter = propertyFilter;
		final String queriedDealerId = dealerId;
		final boolean queriedDistinctColor = distinctColorCheckBox.isChecked();

		// 调用webservice查询数据
		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(1);
			}

			@Override
			public void onResult(List result) {
				// Row 0 of the result is dropped as in the list loads; the rest are table rows.
				final List newResult = new ArrayList();
				for (int i = 1; i < result.size(); i++) {
					newResult.add(result.get(i));
				}

				if (newResult.size() <= 0) {
					tableNoContent.setVisibility(View.VISIBLE);
					reportTable.setVisibility(View.GONE);

					// An empty result still counts as a completed query, so closing the menu again
					// with the same filters does not repeat it.
					lastWaresFilter = queriedWaresFilter;
					lastPropertyFilter = queriedPropertyFilter;
					lastDealerId = queriedDealerId;
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					lastDistinctColor = queriedDistinctColor;
				} else {
					tableNoContent.setVisibility(View.GONE);
					reportTable.setVisibility(View.VISIBLE);

					// Dealer mode uses the dealer column titles; every other case uses the agent
					// column titles.
					if(agentType.equals("3"))
						reportTable.setHeaders(getString(R.string.i18_dealerinvocing_titles));
					else if(null != dealerId && dealerId.equals(""))
						reportTable.setHeaders(getString(R.string.i18_agentinvocing_titles));
					else
						reportTable.setHeaders(getString(R.string.i18_agentinvocing_titles));

					try {
						//加载表格数据
						reportTable.setRows(newResult);

						// The last* values are updated only after setRows succeeds. On a
						// ServiceException a toast shows the message and the next menu close
						// queries again.
						lastWaresFilter = queriedWaresFilter;
						lastPropertyFilter = queriedPropertyFilter;
						lastDealerId = queriedDealerId;
						lastBeginDate = beginDate;
						lastEndDate = endDate;
						lastDistinctColor = queriedDistinctColor;

						//查询表格成功
					} catch (ServiceException e) {
						Toast.makeText(getApplicationContext(),
								e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onRetry() {
				loadInvoicingReport();
			}

			// Backing out of a failed report leaves the activity open, unlike the list loads,
			// which finish it.
			@Override
			public void onBack() {
			}
		};

		Handler mHandler = SoapClient.createResultHandler(
				AgentInvocingReportNewActivity.this, callback, true);
		// The report comes from the report service; the three lists come from the salehandle
		// service.
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_report),
				"GetAgentInvoicingReport", params, mHandler);
	}

	// 载入商品列表
	void loadWaresNameList() {
		showDialog(0);

		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);

		SoapClient.ResultCallback callback = new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onBack() {
				finish();
			}

			@Override
			public void onResult(List result) {
				list1Items = new ArrayList();
				list1Items.add(getString(R.string.i18_no_filter));
				waresFilter = "";
				// Unlike the other lists, the names arrive as one string in result element 1. Its
				// last character is dropped before splitting, so "A,B," gives items A and B.
				String temp = (String) result.get(1);

				if (temp.length() > 0) {
					temp = temp.substring(0, temp.length() - 1);
					String[] names = temp.split(",");
					for (String name : names) {
						list1Items.add(name);
					}
				}

				if (list1Items.size() <= 0) {
					list1NoContent.setVisibility(View.VISIBLE);
					list1Grid.setVisibility(View.GONE);
				} else {
					// 显示商品列表
					list1NoContent.setVisibility(View.GONE);
					list1Grid.setVisibility(View.VISIBLE);

					list1Adapter = new SliderMenuAdapter(
							AgentInvocingReportNewActivity.this, list1Items);
					list1Grid.setAdapter(list1Adapter);

					list1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView av, View v,
										final int position, long id) {
									if(list1Adapter != null)
										list1Adapter.setSelectedPosition(0);
									if(list2Adapter != null)
										list2Adapter.setSelectedPosition(0);
									if(list3Adapter != null)
										list3Adapter.setSelectedPosition(0);

									propertyFilter = "";
									waresFilter = "";
									dealerId = "";

									list1Adapter.setSelectedPosition(position);

									// Position 0 is the no-filter label and maps to an empty ware
									// filter.
									waresFilter = (String) list1Items.get(position);
									if(position == 0)
										waresFilter = "";
								}
							});
				}

				// The agent list loads whether or not names were found, ending the chain.
				loadAgentList();
			}

			@Override
			public void onRetry() {
				loadWaresNameList();
			}
		};

		Handler mHandler = SoapClient.createResultHandler(
				AgentInvocingReportNewActivity.this, callback, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle), "GetWaresNameList",
				params, mHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.common_reporttable);

		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		Button btnTopRightMenu = (Button) findViewById(R.id.btnTopRightMenu);

		// Only "1", "2" and "3" set a title; any other value leaves the layout's title text.
		agentType = getIntent().getStringExtra("agenttype");
		if (agentType.equals("1"))
			tvTitle.setText(getString(R.string.i18_query_invoicing_data_first_agent));
		else if (agentType.equals("2"))
			tvTitle.setText(getString(R.string.i18_query_invoicing_data_second_agent));
		else if (agentType.equals("3"))
			tvTitle.setText(getString(R.string.i18_query_invoicing_data_dealer));

		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AgentInvocingReportNewActivity.this.finish();
			}
		});

		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});


		reportTable = (MyTableView) findViewById(R.id.table);

		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree((float) 0.35);
		slidingMenu.setMenu(R.layout.dealer_date_3_combo_list_slidermenu);
		slidingMenu.attachToActivity(AgentInvocingReportNewActivity.this);

		TextView tvBeginDate = (TextView) findViewById(R.id.tv_begindate);
		TextView tvEndDate = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);

		final TextView tvList1Title = (TextView) findViewById(R.id.tv_list1_title);
		final TextView tvList2Title = (TextView) findViewById(R.id.tv_list2_title);
		final TextView tvList3Title = (TextView) findViewById(R.id.tv_list3_title);
		final LinearLayout list1Layout = (LinearLayout) findViewById(R.id.ll_list1);
		final LinearLayout list2Layout = (LinearLayout) findViewById(R.id.ll_list2);
		final LinearLayout list3Layout = (LinearLayout) findViewById(R.id.ll_list3);

		// The checkbox is made visible only in dealer mode; its hidden state otherwise comes from
		// the layout.
		distinctColorCheckBox = (CheckBox) findViewById(R.id.checkBox);
		if (agentType.equals("3"))
			distinctColorCheckBox.setVisibility(View.VISIBLE);

		list1Grid = (GridView) findViewById(R.id.gv_list1);
		list2Grid = (GridView) findViewById(R.id.gv_list2);
		list3Grid = (GridView) findViewById(R.id.gv_list3);

		list1NoContent = (TextView) findViewById(R.id.tv_list1_nocontent);
		list2NoContent = (TextView) findViewById(R.id.tv_list2_nocontent);
		list3NoContent = (TextView) findViewById(R.id.tv_list3_nocontent);

		tableNoContent = (TextView) findViewById(R.id.tv_table_nocontent);

		tvList1Title.setText(R.string.i18_wares);
		tvList2Title.setText(R.string.i18_waresproperty);
		tvList3Title.setText(R.string.i18_dealer);

		// lastBeginDate is null until the first query finishes, so the first menu close always
		// loads the report.
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				//查询数据
				beginDatePicker.clearFocus();
				SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String beginDate = d.format(new Date(beginDatePicker.getYear()-1900,beginDatePicker.getMonth(),beginDatePicker.getDayOfMonth()));
				endDatePicker.clearFocus();
				String endDate = d.format(new Date(endDatePicker.getYear()-1900,endDatePicker.getMonth(),endDatePicker.getDayOfMonth()));

				// 判断是否需要更新报表
				if (!beginDate.equals(lastBeginDate)
						|| !endDate.equals(lastEndDate)
						|| !waresFilter.equals(lastWaresFilter)
						|| !propertyFilter.equals(lastPropertyFilter)
						|| !dealerId.equals(lastDealerId)
						|| (agentType.equals("3") && lastDistinctColor != distinctColorCheckBox.isChecked()))
					loadInvoicingReport();
			}
		});

		//初始化日期：本月1日至当前日期
		Calendar calendar = Calendar.getInstance();
		// The range defaults to the first day of the current month through today.
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
		AppHelper.hideKeyboardOnFocusLoss(this,beginDatePicker);
		endDatePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this,endDatePicker);

		// Tapping a date label shows or hides its picker.
		tvBeginDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(beginDatePicker.getVisibility()==View.VISIBLE){
					beginDatePicker.setVisibility(View.GONE);
				}else{
					beginDatePicker.setVisibility(View.VISIBLE);
				}
			}
		});

		tvEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(endDatePicker.getVisibility()==View.VISIBLE){
					endDatePicker.setVisibility(View.GONE);
				}else{
					endDatePicker.setVisibility(View.VISIBLE);
				}
			}
		});

		// The three titles act as tabs. Each shows its own list layout and hides the other two,
		// shows the dealer search box only on the dealer tab, and highlights the chosen title.
		tvList1Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list1Layout.setVisibility(View.VISIBLE);
				list2Layout.setVisibility(View.GONE);
				list3Layout.setVisibility(View.GONE);
				search3Edit.setVisibility(View.GONE);

				if(agentType.equals("3"))
					distinctColorCheckBox.setVisibility(View.VISIBLE);

				tvList1Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				tvList2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
				tvList3Title.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});

		tvList2Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list1Layout.setVisibility(View.GONE);
				list2Layout.setVisibility(View.VISIBLE);
				list3Layout.setVisibility(View.GONE);
				search3Edit.setVisibility(View.GONE);

				// The distinct-color checkbox is hidden on the property tab in dealer mode and
				// shown again by the other two tabs.
				if(agentType.equals("3"))
					distinctColorCheckBox.setVisibility(View.GONE);

				tvList1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
				tvList2Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
				tvList3Title.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
		});

		tvList3Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list1Layout.setVisibility(View.GONE);
				list2Layout.setVisibility(View.GONE);
				list3Layout.setVisibility(View.VISIBLE);
				search3Edit.setVisibility(View.VISIBLE);
				if(agentType.equals("3"))
					distinctColorCheckBox.setVisibility(View.VISIBLE);

				tvList1Title.setBackgroundColor(getResources().getColor(android.R.color.white));
				tvList2Title.setBackgroundColor(getResources().getColor(android.R.color.white));
				tvList3Title.setBackgroundResource(R.drawable.slider_menu_menulist_item_pressed);
			}
		});

		search1Edit = (EditText) findViewById(R.id.et_search1);
		// search3Edit is assigned here, after the tab listeners that use it; those listeners only
		// run on later taps, so the field is set by then.
		search3Edit = (EditText) findViewById(R.id.et_search3);
		search1Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each keystroke refilters list 1 and resets the filters to the first match.
				filterList1Items(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search3Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterList3Rows(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Starts the property, ware name and agent load chain.
		loadWaresPropertyList();
	}

	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id, 0 for list loads and 1 for the report, gets the same default progress
		// dialog.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
