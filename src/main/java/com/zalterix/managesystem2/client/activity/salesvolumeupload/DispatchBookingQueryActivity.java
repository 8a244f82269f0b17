/*
 * Lets a user look up dispatch bookings by dealer and date range, then open one of them in a
 * detail screen. On create it builds a sliding side menu with two date pickers, a search box and a
 * dealer grid, and then loads the dealer list over SOAP. Closing the menu reads the pickers and
 * the selected dealerId. It calls queryBookings unless all three values match the last shown
 * query, kept in lastBeginDate, lastEndDate and lastDealerId. Result rows fill the table, and
 * tapping a row starts the detail screen with request code 1; a RESULT_OK reply from it runs the
 * same query again.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.content.Intent;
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

public class DispatchBookingQueryActivity extends BaseActivity {
	private MyTableView tableView;
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker, endDatePicker;
	GridView dealerGridView;
	private TextView noContentView;
	private TextView tableNoContentView;
	private EditText searchEditText;

	/**
	 * Each request method builds a new map here, so it holds only the parameters of the latest
	 * call.
	 */
	private HashMap queryParams;
	/**
	 * Each entry is a String[] of {id, name} from one comma-split dealer record. Index 0 is a
	 * placeholder with an empty id, which means no dealer filter.
	 */
	ArrayList dealers;
	/**
	 * Dealer id sent with the next booking query, where an empty string means all dealers. The
	 * dealer load, grid taps and search filtering all set it.
	 */
	String dealerId;
	private ArrayList dealerNames;
	/**
	 * Parameters of the last query whose result was shown. The menu-close check uses them to skip
	 * a request that would repeat it.
	 */
	String lastBeginDate, lastEndDate, lastDealerId;
	/**
	 * The part of dealers shown in the grid after search filtering. Positions from the search grid
	 * listener index this list, not dealers.
	 */
	List filteredDealers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView titleTextView = (TextView) findViewById(R.id.tvtitle);
		Button leftButton = (Button) findViewById(R.id.btnreturn);
		Button rightMenuButton = (Button) findViewById(R.id.btnTopRightMenu);

		titleTextView.setText(getString(R.string.i18_dispatchbook_query));

		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		rightMenuButton.setVisibility(View.VISIBLE);
		rightMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		tableView = (MyTableView) findViewById(R.id.table);
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		slidingMenu.attachToActivity(this);

		TextView tvBeginDate = (TextView) findViewById(R.id.tv_begindate);
		TextView tvEndDate = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
		dealerGridView = (GridView) findViewById(R.id.gv_dealerlist);
		noContentView = (TextView) findViewById(R.id.tv_nocontent);
		tableNoContentView = (TextView) findViewById(R.id.tv_table_nocontent);

		TextView tvDealer = (TextView) findViewById(R.id.tv_dealer);
		tvDealer.setText(getString(R.string.i18_bookdealer));

		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {

			@Override
			public void onMenuClosed() {
				// Clearing focus first commits any value still being typed into the picker, so
				// getYear, getMonth and getDayOfMonth return the edited value.
				beginDatePicker.clearFocus();
				// The deprecated Date(year - 1900, month, day) constructor counts years from 1900
				// and months from 0, which matches DatePicker's zero-based month. For example,
				// picker month 5 and day 3 give "-06-03" in the formatted string.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date beginDate = new Date(beginDatePicker.getYear() - 1900,
						beginDatePicker.getMonth(),
						beginDatePicker.getDayOfMonth());
				String beginDateString = sdf.format(beginDate);

				endDatePicker.clearFocus();
				Date endDate = new Date(endDatePicker.getYear() - 1900,
						endDatePicker.getMonth(),
						endDatePicker.getDayOfMonth());
				String endDateString = sdf.format(endDate);

				// Query again only if the dates or the dealer changed
				if (beginDateString.equals(lastBeginDate)
						&& endDateString.equals(lastEndDate)
						&& dealerId.equals(lastDealerId)) {
					return;
				} else {
					queryBookings();
				}
			}
		});

		// The end date defaults to today. The same Calendar is then moved back 10 days for the
		// begin date, so the end date must be read before the add. add rolls across month and year
		// boundaries.
		Calendar calendar = Calendar.getInstance();
		endDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);

		calendar.add(Calendar.DATE, -10);
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);

		// Tapping a date label shows its picker if it is hidden and hides it if it is shown.
		tvBeginDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (beginDatePicker.getVisibility() == View.VISIBLE) {
					beginDatePicker.setVisibility(View.GONE);
				} else {
					beginDatePicker.setVisibility(View.VISIBLE);
				}
			}
		});

		tvEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (endDatePicker.getVisibility() == View.VISIBLE) {
					endDatePicker.setVisibility(View.GONE);
				} else {
					endDatePicker.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search text is matched case-insensitively against the dealer name (element
				// 1). Empty text keeps every dealer, including the no-filter placeholder.
				String searchedText = s.toString();
				ArrayList dealerList = new ArrayList();
				filteredDealers = new ArrayList();

				// dealers is null until the dealer load finishes, so typing before then gives an
				// empty grid.
				for (int i = 0; i < (dealers == null ? 0 : dealers.size()); i++) {
					if (searchedText == null || searchedText.equals("")
							|| AppHelper.containsIgnoreCase(
									((String[]) dealers.get(i))[1],
									searchedText)) {
						filteredDealers.add(dealers.get(i));
						dealerList.add(((String[]) dealers.get(i))[1]);
					}
				}
				// The selection moves to the first match. With empty search text that is the
				// placeholder, so dealerId goes back to "". If nothing matches, dealerId keeps its
				// previous value while the grid is empty.
				if(filteredDealers.size()>0)
					dealerId = ((String[]) filteredDealers.get(0))[0];
				// A new adapter and click listener are set on every keystroke, so the grid
				// positions line up with filteredDealers.
				final SliderMenuAdapter adapter = new SliderMenuAdapter(
						DispatchBookingQueryActivity.this, dealerList);
				dealerGridView.setAdapter(adapter);
				dealerGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								adapter.setSelectedPosition(position);
								dealerId = ((String[]) filteredDealers
										.get(position))[0];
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
		loadDealers();
	}

	private void loadDealers() {
		// Dialog id 0 is used for the dealer load and id 1 for queries. onCreateDialog returns the
		// same progress dialog for both, and each is removed in onStart.
		showDialog(0);
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		queryParams.put("useid", "true");

		Handler query_handler = SoapClient.createResultHandler(
				DispatchBookingQueryActivity.this,
				new SoapClient.ResultCallback() {
					@Override
					public void onResult(List result) {
						// Result entry 0 is skipped. Each later entry is an "id,name" string split
						// on commas, so element 0 is the id and element 1 the name.
						dealerNames = new ArrayList();
						dealers = new ArrayList();
						// The no-filter entry is added first, so grid position 0 always maps to an
						// empty dealer id.
						dealerNames.add(getString(R.string.i18_no_filter));
						dealers.add(new String[] { "",
								getString(R.string.i18_no_filter) });
						// dealerId starts as "", so the first query covers all dealers.
						dealerId = "";
						for (int i = 1; i < result.size(); i++) {
							String dataRecord = (String) result.get(i);
							String dealerInfo[] = dataRecord.split(",");
							dealers.add(dealerInfo);
							dealerNames.add(dealerInfo[1]);
						}
						if (dealers.size() > 0) {
							noContentView.setVisibility(View.GONE);
							dealerGridView.setVisibility(View.VISIBLE);
						} else {
							noContentView.setVisibility(View.VISIBLE);
							dealerGridView.setVisibility(View.GONE);
							return;
						}
						final SliderMenuAdapter adapter = new SliderMenuAdapter(
								DispatchBookingQueryActivity.this, dealerNames);
						dealerGridView.setAdapter(adapter);
						dealerGridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View v,
											int position, long id) {
										adapter.setSelectedPosition(position);
										dealerId = ((String[]) dealers
												.get(position))[0];

										// Position 0 is the placeholder. Its id is already "", and
										// this line keeps dealerId empty for it.
										if (position == 0) {
											dealerId = "";
										}
									}
								});

					}

					@Override
					public void onBack() {
						finish();
					}

					@Override
					public void onRetry() {
						// Retry runs the whole load again and rebuilds dealers and dealerNames
						// from scratch.
						loadDealers();
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle),
				"GetDealerlistByUser", queryParams, query_handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when the detail screen is opened. That screen returns
		// RESULT_OK after a successful delete, so the list is queried again.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				queryBookings();
			}
		}
	}

	/**
	 * Builds the begin and end date strings in the same way as the menu-close check, so the two
	 * compare equal. It then sends them with dealerId to QueryDOOrder and fills the table from the
	 * reply.
	 */
	final void queryBookings() {
		showDialog(1);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Date beginDate = new Date(beginDatePicker.getYear() - 1900,
				beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth());
		final String beginDateString = sdf.format(beginDate);

		Date endDate = new Date(endDatePicker.getYear() - 1900,
				endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
		final String endDateString = sdf.format(endDate);

		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		queryParams.put("dealerid", dealerId);
		// The captured dealer id and date strings are what get stored in the last* fields, because
		// dealerId and the pickers may change while the request is running.
		final String queriedDealerId = dealerId;
		queryParams.put("begindate", beginDateString);
		queryParams.put("enddate", endDateString);

		Handler query_handler = SoapClient.createResultHandler(
				DispatchBookingQueryActivity.this,
				new SoapClient.ResultCallback() {
					@Override
					public void onResult(List result) {
						final List list = new ArrayList();
						// Entry 0 of the result is skipped, and each remaining entry is one row
						// string.
						for (int i = 1; i < result.size(); i++) {
							list.add(result.get(i));
						}
						if (list.size() > 0) {
							tableNoContentView.setVisibility(View.GONE);
							tableView.setVisibility(View.VISIBLE);
						} else {
							tableNoContentView.setVisibility(View.VISIBLE);
							tableView.setVisibility(View.GONE);
							// An empty result still records the query, so closing the menu with
							// the same choices does not send it again.
							lastDealerId = queriedDealerId;
							lastBeginDate = beginDateString;
							lastEndDate = endDateString;
							return;
						}

						tableView.setHeaders(getString(R.string.i18_dispatchbookingquery_titles));
						try {
							tableView.setRows(list);
						} catch (ServiceException e) {
							Toast.makeText(getApplicationContext(),
									e.getMessage(), Toast.LENGTH_SHORT).show();
							// This return comes before the last* fields are updated, so the next
							// menu close with the same choices queries again.
							return;
						}
						tableView
								.setRowClickListener(new MyTableView.OnRowClickListener() {
									@Override
									public void onRowClick(int rowNo) {
										String detailInfo = (String) list
												.get(rowNo);
										// The row string is split on a literal "||", and the third
										// field is the order code. For example, "a||b||C" gives
										// "C".
										String orderCode = detailInfo
												.split("\\|\\|")[2];
										Intent intent = new Intent(
												DispatchBookingQueryActivity.this,
												DispatchBookingQueryDetailActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("ordercode", orderCode);
										intent.putExtras(bundle);
										// Request code 1 matches the case handled in
										// onActivityResult.
										startActivityForResult(intent, 1);
									}
								});
						lastDealerId = queriedDealerId;
						lastBeginDate = beginDateString;
						lastEndDate = endDateString;
					}

					@Override
					public void onBack() {
					}

					@Override
					public void onRetry() {
						queryBookings();
					}

					@Override
					public void onStart() {
						removeDialog(1);
					}
				}, false);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_dealer), "QueryDOOrder",
				queryParams, query_handler);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same kind of default progress dialog. showDialog keeps a
		// created dialog per id until removeDialog is called, which the callbacks' onStart does.
		return AppHelper.createDefaultProgressDialog(this);
	}
}
