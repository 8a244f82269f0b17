/*
 * Shows a table of returned serial numbers for one dealer over a date range, with the dealer and
 * the dates picked in a sliding side menu. At creation the dealer list loads through DealerCache
 * under progress dialog 0 and fills the grid. Typing in the search box narrows that grid by dealer
 * name. Closing the menu reads both pickers and calls reloadSnResults only when the dealer or a
 * date differs from the last shown query. reloadSnResults sends the "QueryReturnSN2" SOAP call and
 * fills the table. All these steps share dealerId, dealerRows, filteredRows and the last* fields.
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

public class ReturnSnQuery2Activity extends BaseActivity {

	/**
	 * Both pickers are read twice: once on menu close for the change check, and again inside
	 * reloadSnResults to build the request.
	 */
	DatePicker beginDatePicker, endDatePicker;
	GridView dealerGrid;
	TextView noContentText, noTableContentText;
	private EditText searchEdit;
	private SlidingMenu slidingMenu;
	/**
	 * Rebuilt on every request, so no parameter carries over from an earlier query.
	 */
	HashMap queryParams;
	/**
	 * Each entry is a String[] of {id, name}; its order matches dealerNames and the grid positions
	 * of the unfiltered adapter.
	 */
	ArrayList dealerRows;
	ArrayList dealerNames;
	/**
	 * Holds only the dealerRows entries whose name matched the search text; after a search, grid
	 * positions index into this list, not dealerRows.
	 */
	List filteredRows;
	MyTableView resultTable;
	/**
	 * The dealer sent as "dealerid"; it is reset to the first row of whichever list was last bound
	 * to the grid, or to "" when no dealers loaded.
	 */
	String dealerId;
	/**
	 * These are written only in onResult after the table or empty notice is shown; a load that
	 * throws leaves them unchanged, so the next menu close with the same inputs queries again.
	 */
	String lastDealerId, lastBeginDate, lastEndDate;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_reporttable);
		TextView title = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		Button btnTopRightMenu = (Button) findViewById(R.id.btnTopRightMenu);
		title.setText(getString(R.string.i18_return_serial_num_query));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		resultTable = (MyTableView) findViewById(R.id.table);

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu
				.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		slidingMenu.attachToActivity(this);

		TextView beginDateLabel = (TextView) findViewById(R.id.tv_begindate);
		TextView endDateLabel = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
		dealerGrid = (GridView) findViewById(R.id.gv_dealerlist);
		noContentText = (TextView) findViewById(R.id.tv_nocontent);
		noTableContentText = (TextView) findViewById(R.id.tv_table_nocontent);
		slidingMenu
				.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
					@Override
					public void onMenuClosed() {
						beginDatePicker.clearFocus();
						// The legacy Date constructor counts years from 1900 and takes a
						// zero-based month, which is the same base as DatePicker.getMonth, so the
						// picker month passes through unchanged.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						String beginDate = sdf.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(),
								beginDatePicker.getDayOfMonth()));
						endDatePicker.clearFocus();
						String endDate = sdf.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(),
								endDatePicker.getDayOfMonth()));
						// Only query again when the dealer or the date range changed
						if (!(beginDate.equals(lastBeginDate)
								&& endDate.equals(lastEndDate) 
								&& dealerId.equals(lastDealerId))) {
							reloadSnResults(ReturnSnQuery2Activity.this);
						}
					}
				});
		// The range starts on day 1 of the current month and ends today; because the last* fields
		// start null, the first menu close always runs a query for this range.
		Calendar calendar = Calendar.getInstance();
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);
		endDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);
		// Tapping a date label shows or hides its picker, which keeps the menu short.
		beginDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginDatePicker
						.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
		});
		endDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDatePicker
						.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
		});
	
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty search string matches every dealer; otherwise names are matched
				// case-insensitively through AppHelper.containsIgnoreCase.
				String searchString = s.toString();
				
				ArrayList tempList = new ArrayList();
				filteredRows = new ArrayList();
				// Before the dealer load finishes, dealerRows is null and the loop runs zero
				// times, which binds an empty grid.
				for (int i = 0; i < (dealerRows == null ? 0 : dealerRows
						.size()); i++) {
					if (searchString == null
							|| searchString.equals("")
							|| AppHelper.containsIgnoreCase(
									((String[]) dealerRows.get(i))[1],
									searchString)) {
						filteredRows.add(dealerRows.get(i));
						tempList.add(((String[]) dealerRows.get(i))[1]);
					}
				}
				// Selection jumps to the first match; when nothing matches, dealerId keeps its
				// previous value even though the grid is empty.
				if (filteredRows.size() > 0) {
					dealerId = ((String[]) filteredRows.get(0))[0];
				}
				final SliderMenuAdapter adapter = new SliderMenuAdapter(
								ReturnSnQuery2Activity.this, tempList);
				dealerGrid.setAdapter(adapter);
				// The listener reads the field filteredRows at click time, which is the list just
				// bound, so the position maps to the right dealer.
				dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						adapter.setSelectedPosition(position);
						dealerId = ((String[]) filteredRows.get(position))[0];
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Dialog 0 stays up until the dealer callback calls removeDialog(0).
		showDialog(0);
		DealerCache.loadDealersWithClosed(this, new DealerCache.DealerCallback() {
			@Override
			public void onDealersLoaded(List dealers) {
				dealerNames = new ArrayList();
				dealerRows = new ArrayList();

				// Starting from "" rather than null keeps the equals check in the menu-closed
				// listener valid when no dealers come back.
				dealerId = "";
				for (int i = 0; i < dealers.size(); i++) {
					dealerRows.add(new String[] {
							(String) ((HashMap) dealers.get(i)).get("id"),
							(String) ((HashMap) dealers.get(i)).get("name") });
					dealerNames.add(((HashMap) dealers.get(i)).get("name"));
				}
				if (dealerRows.size() > 0) {
					dealerId = ((String[]) dealerRows.get(0))[0];
				}

				// With no dealers, a notice replaces the grid and no click listener is set.
				if (dealerRows.size() <= 0) {
					noContentText.setVisibility(View.VISIBLE);
					dealerGrid.setVisibility(View.GONE);
				} else {
					noContentText.setVisibility(View.GONE);
					dealerGrid.setVisibility(View.VISIBLE);

					final SliderMenuAdapter adapter = new SliderMenuAdapter(
							ReturnSnQuery2Activity.this, dealerNames);
					dealerGrid.setAdapter(adapter);
					dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view,
								int position, long id) {
							adapter.setSelectedPosition(position);
							dealerId = ((String[]) dealerRows.get(position))[0];
						}
					});
				}
				removeDialog(0);
			}
		}, "", AppHelper.getSettings(this).getBoolean("QueryIsWithClosedDealer", false));
	}

	/**
	 * The method is static and reaches all state through the passed activity, so onRetry can call
	 * it again with the same reference.
	 */
	private static void reloadSnResults(final ReturnSnQuery2Activity activity) {
		activity.showDialog(1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		final String beginDate = sdf.format(new Date(activity.beginDatePicker.getYear() - 1900, activity.beginDatePicker.getMonth(),
				activity.beginDatePicker.getDayOfMonth()));
		final String endDate = sdf.format(new Date(activity.endDatePicker.getYear() - 1900, activity.endDatePicker.getMonth(),
				activity.endDatePicker.getDayOfMonth()));

		activity.queryParams = new HashMap();
		activity.queryParams.put("serviceToken", AppHelper.cachedString);
		activity.queryParams.put("dealerid", activity.dealerId);
		// The dealer is captured here because the user may pick another one before the reply
		// arrives; the last* fields must record the dealer actually queried.
		final String queriedDealerId = activity.dealerId;
		activity.queryParams.put("begindate", beginDate);
		activity.queryParams.put("enddate", endDate);
		Handler queryResultHandler = SoapClient.createResultHandler(activity, new SoapClient.ResultCallback() {

				@Override
				public void onStart() {
					// Dialog 1, shown at the top of this method, is dismissed as soon as the call
					// starts reporting back.
					activity.removeDialog(1);
				}

				@Override
				public void onResult(List result) {
					List list = new ArrayList();
					// The first element of the result is skipped, and only the elements after it
					// become table rows.
					for (int i = 1; i < result.size(); i++) {
						list.add(result.get(i));
					}
					// An empty result still records the inputs, so closing the menu again without
					// changes does not repeat the same empty query.
					if (list.size() <= 0) {
						activity.noTableContentText.setVisibility(View.VISIBLE);
						activity.resultTable.setVisibility(View.GONE);
						activity.lastDealerId = queriedDealerId;
						activity.lastBeginDate = beginDate;
						activity.lastEndDate = endDate;
						return;
					}
					activity.noTableContentText.setVisibility(View.GONE);
					activity.resultTable.setVisibility(View.VISIBLE);
					activity.resultTable
							.setHeaders(activity.getString(R.string.i18_returnsnquery_titles));
					// setRows can throw ServiceException; its message is toasted and the last*
					// fields stay as they were.
					try {
						activity.resultTable.setRows(list);
						activity.lastDealerId = queriedDealerId;
						activity.lastBeginDate = beginDate;
						activity.lastEndDate = endDate;
					} catch (ServiceException e) {
						Toast.makeText(activity.getApplicationContext(),
								e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onRetry() {
					// A retry reads the pickers and dealerId again, so it uses the current
					// selection rather than the captured one.
					reloadSnResults(activity);
				}
				
				@Override
				public void onBack() {
				}
			}, false);
		SoapClient.callSoapAsync(activity.getApplicationContext(),
				activity.getString(R.string.app_service_salehandle),
				"QueryReturnSN2", activity.queryParams, queryResultHandler);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids 0 (dealer load) and 1 (query) both get the same default progress dialog.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
