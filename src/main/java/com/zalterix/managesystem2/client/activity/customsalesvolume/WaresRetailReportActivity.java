/*
 * Shows a retail report for one dealer assessment group and one day. On start it fetches the group
 * list into the sliding menu's grid and sets the date picker to yesterday. The user picks a group
 * and a date inside the menu, and closing the menu requests the report when either differs from
 * the pair last loaded. agentGroupId holds the menu selection, while lastAgentId and
 * lastReportDate hold the pair of the last request whose reply was empty or rendered, so an
 * unchanged selection causes no refetch. Both SOAP calls run asynchronously and fill the views
 * from their callbacks.
 */
package com.zalterix.managesystem2.client.activity.customsalesvolume;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 商品零售数据报表页面
 */
public class WaresRetailReportActivity extends BaseActivity {
	/**
	 * 滑动菜单
	 */
	private SlidingMenu slidingMenu;
	/**
	 * 滑动菜单网格
	 */
	private GridView menuGrid;
	/**
	 * 报表
	 */
	MyTableView reportTable;

	/**
	 * 无内容提示
	 */
	private TextView noContentView;
	/**
	 * 报表显示无内容提示
	 */
	TextView tableNoContentView;
	/**
	 * 日期选择控件
	 */
	DatePicker reportDatePicker;
	/**
	 * 最后刷新的考核组id
	 */
	String lastAgentId;
	/**
	 * 最后刷新的日期
	 */
	String lastReportDate;

	/**
	 * 请求参数
	 */
	HashMap requestParams;
	/**
	 * 考核组数据（id和名称）
	 */
	ArrayList wareRows;
	/**
	 * 考核组名称数据
	 */
	ArrayList wareNames;
	/**
	 * 当前选中的考核组id
	 */
	String agentGroupId = null;

	/**
	 * Wires the header buttons, builds the sliding menu and finds the report views, presets the
	 * date, then starts the group request. The report itself is loaded only when the menu is later
	 * closed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customsalesvolume_agentpoint);

		final TextView titleView = (TextView) findViewById(R.id.tvtitle);
		Button backButton = (Button) findViewById(R.id.btnreturn);
		Button menuButton = (Button) findViewById(R.id.btnTopRightMenu);

		titleView.setText(getString(R.string.i18_wares_retail_data));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slidingMenu.toggle();
			}
		});

		reportTable = (MyTableView) findViewById(R.id.table);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.customsalesvolume_waresretail_slidermenu);
		slidingMenu.attachToActivity(this);

		reportDatePicker = (DatePicker) findViewById(R.id.dp_reportdate);
		menuGrid = (GridView) findViewById(R.id.gv_menulist);
		noContentView = (TextView) findViewById(R.id.tv_nocontent);
		tableNoContentView = (TextView) findViewById(R.id.tv_table_nocontent);

		TextView modelGroupView = (TextView) findViewById(R.id.tv_modelgroup);
		TextView tableTitleView = (TextView) findViewById(R.id.tvTableTitle);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		tableTitleView.setText("");
		titleTextView.setText("");

		modelGroupView.setText(R.string.i18_dealerassessgroup);

		// 菜单关闭时，日期或考核组有变化才重新加载报表
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				reportDatePicker.clearFocus();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Date takes years since 1900 and a zero-based month, the same month base
				// DatePicker returns. So year Y becomes Y-1900, the picker month passes through
				// unchanged, and the pattern gives a zero-padded yyyy-MM-dd key to compare and
				// send.
				String newReportDate = simpleDateFormat.format(new Date(reportDatePicker.getYear() - 1900, reportDatePicker.getMonth(),
					reportDatePicker.getDayOfMonth()));
				// The date test runs first. Before any pair is recorded, lastReportDate is null,
				// so the expression is true without reading agentGroupId. Once a pair is recorded,
				// agentGroupId is non-null, because it is only ever set from a parsed row id.
				if (!newReportDate.equals(lastReportDate) || !agentGroupId.equals(lastAgentId)) {
					loadWaresRetailReport();
				}
			}
		});
		// Calendar.add rolls over month and year ends, so the preset is always the day before
		// today.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		reportDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		AppHelper.hideKeyboardOnFocusLoss(this, reportDatePicker);

		loadAgentGroups();
	}

	/**
	 * Every dialog id gets the same progress dialog: 0 for the group request and 1 for the report
	 * request. removeDialog in each onStart discards it, so the next showDialog builds a fresh
	 * one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	/**
	 * 加载考核组数据
	 */
	private void loadAgentGroups() {
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List data) {
				wareRows = new ArrayList();
				wareNames = new ArrayList();
				// Row 0 of the reply is skipped. Each later row is "id,name,code", as
				// AgentSalespointInfoNewActivity reads it: field 1 is the name.
				for (int i = 1; i < data.size(); i++) {
					// The limit of 2 keeps everything after the first comma together, so a row
					// "7,North,N1" stores {"7", "North,N1"}. Only element 0, the id, is read
					// later, while the unlimited split below yields "North" for the grid.
					wareRows.add(((String) data.get(i)).split(",", 2));
					wareNames.add(((String) data.get(i)).split(",")[1]);
				}

				/**
				 * 填充考核组数据
				 */
				if (wareRows.size() <= 0) {
					noContentView.setVisibility(View.VISIBLE);
					menuGrid.setVisibility(View.GONE);
				} else {
					// With a single group its id is taken at once. With several, agentGroupId
					// keeps its previous value until an item is tapped, and loadWaresRetailReport
					// does nothing while it is still null.
					if (wareRows.size() == 1) {
						agentGroupId = ((String[]) wareRows.get(0))[0];
					}
					noContentView.setVisibility(View.GONE);
					menuGrid.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(WaresRetailReportActivity.this, wareNames);
					menuGrid.setAdapter(adapter);
					menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							// Tapping only records the selection and highlights it; the report
							// request waits for the menu to close.
							adapter.setSelectedPosition(i);
							agentGroupId = ((String[]) wareRows.get(i))[0];
						}
					});
				}
			}

			@Override
			public void onRetry() {
				loadAgentGroups();
			}

			@Override
			public void onBack() {
				finish();
			}
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_report), "GetCustomDealerAssessGroupName", requestParams, handler);
	}

	/**
	 * 加载商品零售报表
	 */
	private void loadWaresRetailReport() {
		// With no group chosen the call does nothing, not even showing the progress dialog.
		if (agentGroupId != null) {
			showDialog(1);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			final String reportDate = simpleDateFormat.format(new Date(reportDatePicker.getYear() - 1900, reportDatePicker.getMonth(),
				reportDatePicker.getDayOfMonth()));
			requestParams = new HashMap();
			requestParams.put("serviceToken", AppHelper.cachedString);
			requestParams.put("dealerassessgroupid", agentGroupId);
			// The id is captured now so that the recorded pair uses the group actually queried,
			// even if another group is tapped while the request is pending.
			final String queriedAgentId = agentGroupId;
			requestParams.put("reportDate", reportDate);
			Handler handler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
				@Override
				public void onStart() {
					removeDialog(1);
				}

				@Override
				public void onResult(List data) {
					List tableData = new ArrayList();
					// Row 0 of the reply is dropped; each remaining row becomes one table row.
					for (int i = 1; i < data.size(); i++) {
						tableData.add(data.get(i));
					}
					if (tableData.size() <= 0) {
						tableNoContentView.setVisibility(View.VISIBLE);
						reportTable.setVisibility(View.GONE);
						// An empty result still counts as loaded, so closing the menu again
						// without changes does not repeat the request.
						lastAgentId = queriedAgentId;
						lastReportDate = reportDate;
					} else {
						tableNoContentView.setVisibility(View.GONE);
						reportTable.setVisibility(View.VISIBLE);

						reportTable.setHeaders(getString(R.string.i18_waresretailreport_titles));
						try {
							reportTable.setRows(tableData);
							// The pair is recorded only after setRows succeeds. When setRows
							// throws ServiceException, the message is toasted and the old pair
							// stays, so the next menu close retries the same selection.
							lastAgentId = queriedAgentId;
							lastReportDate = reportDate;
						} catch (ServiceException e) {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

				}

				@Override
				public void onRetry() {
					loadWaresRetailReport();
				}

				// Left empty, so this callback keeps the activity and any previously shown report
				// on screen.
				@Override
				public void onBack() {
				}
			}, false);
			SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_report), "GetWaresRetailReport", requestParams, handler);
		}
	}
}
