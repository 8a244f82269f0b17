/*
 * Lets the user pick one dealer and a date range in a sliding menu, then shows the sales serial
 * numbers returned for them in a table. onCreate loads the dealers through DealerCache into the
 * dealers and dealerNames fields. It wires a search box that narrows that list into
 * filteredDealers, and sets the pickers to the current month up to today. Closing the menu builds
 * a "QuerySalesSn2" request from the pickers and selectedDealerId and sends it asynchronously. A
 * QueryCallback fills the table and records the values it queried, so a later close with nothing
 * changed sends no request. Progress dialog 0 covers dealer loading and dialog 1 covers a query.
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

/*
 *	按商家查询销售串号
 */
public class SalesSnQuery2Activity extends BaseActivity {
	private EditText searchEditText;
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	GridView dealerGridView;
	TextView noContentView;
	TextView tableNoContentView;
	MyTableView resultTable;
	/**
	 * Dealer id the next query sends. It is set to the first dealer after loading, to the first
	 * match after each search edit, or to the tapped grid item. It stays null until the dealer
	 * list arrives.
	 */
	String selectedDealerId;
	/**
	 * Parameters of the most recent request, rebuilt each time a query is sent.
	 */
	HashMap requestParams;
	ArrayList dealerNames;
	/**
	 * Each element is a String[2] of {id, name} built from the DealerCache maps. dealerNames holds
	 * the same names in the same order, so a grid position maps straight to an element here.
	 */
	ArrayList dealers;
	/**
	 * Dealers whose name matches the search text, kept in their original order. After any search
	 * edit, grid positions index into this list instead of dealers.
	 */
	List filteredDealers;
	/**
	 * Range and dealer of the last query whose result was shown. They are null at start, so the
	 * first menu close always sends a query.
	 */
	String lastBeginDate;
	String lastEndDate;
	String lastDealerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SalesSnQuery2Activity activity = this;
		setContentView(R.layout.common_reporttable);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		Button btnMenu = (Button) findViewById(R.id.btnTopRightMenu);
		title.setText(getString(R.string.i18_sales_serial_num_query));
		btnReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SalesSnQuery2Activity.this.finish();
			}
			
		});
		
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		resultTable=(MyTableView) this.findViewById(R.id.table);
		//初始化滑出菜单
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);

		slidingMenu.attachToActivity(this);
		//设置左右滑出菜单内容列表：经销商列表和时间列表
		TextView beginDateTextView=(TextView)findViewById(R.id.tv_begindate);
		TextView endDateTextView=(TextView)findViewById(R.id.tv_enddate);
		beginDatePicker=(DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker=(DatePicker)findViewById(R.id.dp_enddate);
		dealerGridView=(GridView)findViewById(R.id.gv_dealerlist);
		noContentView=(TextView)findViewById(R.id.tv_nocontent);
		tableNoContentView=(TextView)findViewById(R.id.tv_table_nocontent);
		//设置slidingMenu关闭后的监听事件
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			// 菜单关闭时，若日期或经销商有变化则重新查询
			@Override
			public final void onMenuClosed()
			{
				activity.beginDatePicker.clearFocus();
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// Date's deprecated constructor counts years from 1900 and months from zero, as
				// DatePicker does, so only the year needs shifting. The pattern gives a
				// zero-padded year-month-day string.
				String begindate=dateFormat.format(new Date(activity.beginDatePicker.getYear()-1900,activity.beginDatePicker.getMonth(),activity.beginDatePicker.getDayOfMonth()));


				activity.endDatePicker.clearFocus();
				String enddate=dateFormat.format(new Date(activity.endDatePicker.getYear()-1900,activity.endDatePicker.getMonth(),activity.endDatePicker.getDayOfMonth()));

				// Returns without a request when range and dealer equal the ones last shown. Until
				// a result has arrived the last values are null, equals is false, and the query
				// goes out.
				if(begindate.equals(activity.lastBeginDate)&&enddate.equals(activity.lastEndDate)&&activity.selectedDealerId.equals(activity.lastDealerId)){
				return;
				}
				// Dialog 1 stays up until QueryCallback.onStart removes it.
				activity.showDialog(1);

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

				begindate = formatter.format(new Date(
						activity.beginDatePicker.getYear() - 1900,
						activity.beginDatePicker.getMonth(), activity.beginDatePicker.getDayOfMonth()));
				enddate = formatter.format(new Date(
						activity.endDatePicker.getYear() - 1900,
						activity.endDatePicker.getMonth(), activity.endDatePicker.getDayOfMonth()));

				activity.requestParams = new HashMap();
				activity.requestParams.put("serviceToken", AppHelper.cachedString);
				activity.requestParams.put("dealerid", activity.selectedDealerId);
				activity.requestParams.put("begindate", begindate);
				activity.requestParams.put("enddate", enddate);
				// The callback takes the formatted dates here and the dealer id in its
				// constructor. The values it records therefore describe this request, even if the
				// selection changes while it runs.
				Handler handler = SoapClient
						.createResultHandler(activity,
								new QueryCallback(activity,begindate,enddate),
								false);
				SoapClient.callSoapAsync(activity.getApplicationContext(), activity
						.getString(R.string.app_service_salehandle),
						"QuerySalesSn2", activity.requestParams, handler);
			}
		});
		
		//设置时间选择切换事件监听器
		Calendar calendar=Calendar.getInstance();
		// Default range runs from the first day of the current month through today.
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
		endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
		beginDateTextView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// Tapping a date label toggles its picker between shown and gone.
				activity.beginDatePicker.setVisibility(activity.beginDatePicker
						.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		endDateTextView.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				activity.endDatePicker
						.setVisibility(activity.endDatePicker.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
		});
		//经销商查询框
		EditText searchEditText=(EditText) findViewById(R.id.et_search);
		this.searchEditText=searchEditText;
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new TextWatcher() {
			public final void afterTextChanged(Editable e) {
			}

			public final void beforeTextChanged(CharSequence c, int start, int count,
					int after) {
			}

			public final void onTextChanged(CharSequence c, int start, int count,
					int after) {
				// The filtered list is rebuilt on every edit, and empty text keeps every dealer.
				// Example: with dealers {"7","Alpha"} and {"9","Beta"}, typing "be" (if
				// containsIgnoreCase matches it) leaves only Beta and sets selectedDealerId to
				// "9". With no match the grid is empty and selectedDealerId keeps its old value.
				String filterText = c.toString();
				ArrayList dealerNames = new ArrayList();
				activity.filteredDealers = new ArrayList();
				// Before the dealers load, dealers is null and the loop runs zero times.
				for (int i = 0; i < (activity.dealers == null ? 0 : activity.dealers.size()); i++) {
					if (filterText == null || filterText.equals("")
							|| AppHelper.containsIgnoreCase(((String[]) activity.dealers.get(i))[1],filterText)) {
						activity.filteredDealers.add(activity.dealers.get(i));
						dealerNames.add(((String[]) activity.dealers.get(i))[1]);
					}
				}
				if (activity.filteredDealers.size() > 0) {
					activity.selectedDealerId = ((String[]) activity.filteredDealers
							.get(0))[0];
				}
				final SliderMenuAdapter adapter = new SliderMenuAdapter(
						activity, dealerNames);
				activity.dealerGridView.setAdapter(adapter);
				// The listener is replaced together with the adapter, so a tapped position indexes
				// filteredDealers, which matches the names now shown.
				activity.dealerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public final void onItemClick(AdapterView parent, View view, int position, long id)
					{
						adapter.setSelectedPosition(position);
						activity.selectedDealerId = ((String[])activity.filteredDealers.get(position))[0];
					}
				});
			}
		});
		//查询经销商列表
		showDialog(0);
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback() {
			@Override
			public final void onDealersLoaded(List filterDealers) {
				activity.dealerNames = new ArrayList();
				activity.dealers = new ArrayList();
				// An empty list leaves the id as "" rather than null; QueryCallback treats "" as
				// no dealer selected when choosing headers.
				activity.selectedDealerId = "";
				for (int k = 0; k < filterDealers.size(); k++) {
					activity.dealers
							.add(new String[] {
									(String) ((HashMap) filterDealers.get(k)).get("id"),
									(String) ((HashMap) filterDealers.get(k)).get("name") });
					activity.dealerNames.add(((HashMap) filterDealers.get(k))
							.get("name"));
				}
				if (activity.dealers.size() > 0) {
					activity.selectedDealerId = ((String[]) activity.dealers.get(0))[0];
				}

				if (activity.dealers.size() > 0) {
					activity.noContentView.setVisibility(View.GONE);
					activity.dealerGridView.setVisibility(View.VISIBLE);
					final SliderMenuAdapter adapter = new SliderMenuAdapter(
							activity, activity.dealerNames);
					activity.dealerGridView.setAdapter(adapter);
					// Until the search text changes, the grid shows dealerNames, so a position
					// indexes dealers directly.
					activity.dealerGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public final void onItemClick(AdapterView parent, View view, int position, long id)
								{
									adapter.setSelectedPosition(position);
									activity.selectedDealerId=((String[])activity.dealers.get(position))[0];
								}
							});
				}else {
					activity.noContentView.setVisibility(View.VISIBLE);
					activity.dealerGridView.setVisibility(View.GONE);
				}
				activity.removeDialog(0);
			}
		}, "",
				AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

	/**
	 * Handles the response to one QuerySalesSn2 request: it fills or hides the table, and records
	 * the range and dealer it was built for once a result is shown. onRetry sends the request
	 * again with a fresh callback.
	 */
	static final class QueryCallback extends SoapClient.ResultCallback {
		final SalesSnQuery2Activity activity;
		final String beginDate;
		final String endDate;
		final String dealerId;

		QueryCallback(SalesSnQuery2Activity activity,
				String beginDate, String endDate) {
			this.activity = activity;
			this.beginDate = beginDate;
			this.endDate = endDate;
			// Taken when the callback is built, so a later change to the selection doesn't affect
			// what gets recorded.
			this.dealerId = activity.selectedDealerId;
		}

		@Override
		public final void onStart() {
			activity.removeDialog(1);
		}

		@Override
		public final void onResult(List result) {
			List tempData = new ArrayList();
			// Rows start at index 1; element 0 is skipped. A result with zero or one element
			// leaves tempData empty, which shows the no-content view.
			for (int i = 1; i < result.size(); i++) {
				tempData.add(result.get(i));
			}
			if ((tempData != null) && (tempData.size() > 0)) {
				activity.tableNoContentView.setVisibility(View.GONE);
				activity.resultTable.setVisibility(View.VISIBLE);
				// Headers follow the current selection: a null or empty id uses titles2, any other
				// id uses titles.
				if ((activity.selectedDealerId == null)
						|| (activity.selectedDealerId.equals(""))) {
					activity.resultTable.setHeaders(activity
							.getString(R.string.i18_salessnquery_titles2));
				} else {
					activity.resultTable.setHeaders(activity
							.getString(R.string.i18_salessnquery_titles));
				}
				try {
					activity.resultTable.setRows(tempData);
					// The last values are recorded only after setRows succeeds. If it throws, they
					// stay unchanged and the next menu close queries again.
					activity.lastDealerId = dealerId;
					activity.lastBeginDate = beginDate;
					activity.lastEndDate = endDate;
				} catch (ServiceException e) {
					Toast.makeText(activity.getApplicationContext(),
							e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				activity.tableNoContentView.setVisibility(View.VISIBLE);
				activity.resultTable.setVisibility(View.GONE);
				// An empty result is recorded too, so closing the menu again without changes sends
				// nothing.
				activity.lastDealerId = dealerId;
				activity.lastBeginDate = beginDate;
				activity.lastEndDate = endDate;
			}
		}

		@Override
		public void onBack() {

		}

		@Override
		public void onRetry() {
			// The retry reads the current pickers and selectedDealerId rather than the values this
			// callback captured. It shows dialog 1 again, and the new callback's onStart removes
			// it.
			activity.showDialog(1);
			/*
			 * SoapClient 根据日期查询每个商家销售串号
			 */
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String begindate = dateformat
					.format(new Date(activity.beginDatePicker.getYear() - 1900,
							activity.beginDatePicker.getMonth(),
							activity.beginDatePicker.getDayOfMonth()));
			String enddate = dateformat
					.format(new Date(activity.endDatePicker.getYear() - 1900,
							activity.endDatePicker.getMonth(),
							activity.endDatePicker.getDayOfMonth()));

			activity.requestParams = new HashMap();
			activity.requestParams.put("serviceToken", AppHelper.cachedString);
			activity.requestParams.put("dealerid", activity.selectedDealerId);
			activity.requestParams.put("begindate", begindate);
			activity.requestParams.put("enddate", enddate);
			Handler handler = SoapClient
					.createResultHandler(activity,
							new QueryCallback(activity,begindate,enddate),
							false);

			SoapClient.callSoapAsync(activity.getApplicationContext(), activity
					.getString(R.string.app_service_salehandle),
					"QuerySalesSn2", activity.requestParams, handler);
		}
	}
}
