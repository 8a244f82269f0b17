/*
 * Shows a wares invoicing report for a date range picked in a sliding side menu. onCreate sets up
 * the table and the menu with its begin and end date pickers, and hides the dealer-list widgets
 * that the shared menu layout also holds. Closing the menu reads both dates; if they differ from
 * the last range shown, it calls loadWaresReport. That method sends the dates to the report
 * service's GetWaresInvoicingReport call, then fills the table or shows a no-content message.
 * Nothing is requested until the menu is first closed, since lastBeginDate starts out null.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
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

public class WaresInvocingReportActivity extends BaseActivity {

	private MyTableView tableView;
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	HashMap requestParams;
	TextView noContentView;
	/**
	 * Holds the range of the last query that was displayed, whether as rows or as the empty
	 * message. It is left unchanged when setRows throws, so closing the menu again with the same
	 * dates retries the query.
	 */
	String lastBeginDate;
	String lastEndDate;
	SoapClient.ResultCallback dataCallback;

	private void loadWaresReport() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// DatePicker gives a full year and a zero-based month. The deprecated Date constructor
		// wants the year minus 1900 and a zero-based month, so only the year is shifted. Locale.US
		// keeps the digits in ASCII form.
		final String beginDate = sdf.format(new Date(
				beginDatePicker.getYear() - 1900,
				beginDatePicker.getMonth(),
				beginDatePicker.getDayOfMonth()));
		final String endDate = sdf.format(new Date(
				endDatePicker.getYear() - 1900,
				endDatePicker.getMonth(),
				endDatePicker.getDayOfMonth()));

		requestParams = new HashMap();
		requestParams.put("serviceToken",
				AppHelper.cachedString);
		requestParams.put("begindate", beginDate);
		requestParams.put("enddate", endDate);

		dataCallback = new SoapClient.ResultCallback() {

			@Override
			public void onResult(List result) {
				// 显示table
				List rows = new ArrayList();
				// Entry 0 of the result is skipped; the remaining entries become the table rows.
				for (int i = 1; i < result.size(); i++) {
					rows.add(result.get(i));
				}
				if (rows.size() <= 0) {
					noContentView.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.GONE);
					lastBeginDate = beginDate;
					lastEndDate = endDate;
					return;
				}
				noContentView.setVisibility(View.GONE);
				tableView.setVisibility(View.VISIBLE);
				tableView
						.setHeaders(getString(R.string.i18_waresinvocing_titles));

				try {
					tableView.setRows(rows);
					lastBeginDate = beginDate;
					lastEndDate = endDate;
				} catch (ServiceException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			}

			public void preShowDialog() {

			}

			@Override
			public void onStart() {
				removeDialog(1);
			}

			@Override
			public void onRetry() {
				loadWaresReport();
			}
		};

		// Shown only after dataCallback is assigned, because onCreateDialog passes dataCallback to
		// the progress dialog. onStart removes dialog 1 rather than just hiding it, so the next
		// showDialog builds a new dialog bound to the new callback instead of reusing the cached
		// one.
		showDialog(1);
		Handler resultHandler = SoapClient.createResultHandler(this,
				dataCallback, false);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_report),
				"GetWaresInvoicingReport", requestParams, resultHandler);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);
		Button btnMenu = (Button) findViewById(R.id.btnTopRightMenu);
		tvTitle.setText(getString(R.string.i18_wares_invoicing_data));
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});

		tableView = (MyTableView) findViewById(R.id.table);

		// 设置滑动菜单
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
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);
		noContentView = (TextView) findViewById(R.id.tv_table_nocontent);

		// 隐藏经销商列表
		GridView dealerlist = (GridView) findViewById(R.id.gv_dealerlist);
		TextView dealerListCaption = (TextView) findViewById(R.id.tv_dealer);
		TextView dealersListNoContext = (TextView) findViewById(R.id.tv_nocontent);
		LinearLayout spliters = (LinearLayout) findViewById(R.id.ll_spliter5);
		dealerListCaption.setVisibility(View.GONE);
		spliters.setVisibility(View.GONE);
		dealerlist.setVisibility(View.GONE);
		dealersListNoContext.setVisibility(View.GONE);

		// 滑动菜单回调：日期有变化时重新查询
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {

			@Override
			public void onMenuClosed() {
				beginDatePicker.clearFocus();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				String beginDate = sdf.format(new Date(beginDatePicker
						.getYear() - 1900, beginDatePicker.getMonth(),
						beginDatePicker.getDayOfMonth()));

				endDatePicker.clearFocus();
				String endDate = sdf.format(new Date(endDatePicker.getYear()
						- 1900, endDatePicker.getMonth(), endDatePicker
						.getDayOfMonth()));

				// Skips the reload when neither date has changed since the last displayed query.
				// On the first close lastBeginDate is null, so equals returns false and the report
				// loads.
				if (beginDate.equals(lastBeginDate) == true
						&& endDate.equals(lastEndDate) == true) {
					return;
				}

				loadWaresReport();
			}
		});

		// Sets the default range to run from the first of the current month through today.
		// Calendar.MONTH is zero-based, which is what updateDate expects.
		Calendar calendar = Calendar.getInstance();
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this,
				beginDatePicker);
		endDatePicker.updateDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this,
				endDatePicker);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same kind of progress dialog, built with whatever dataCallback
		// holds at that moment.
		Dialog dialog = AppHelper.createProgressDialog(this,
				dataCallback);
		return dialog;
	}

}
