/*
 * Shows a dealer's daily sales-and-stock report for a date range picked in a sliding side menu.
 * onCreate builds the menu, initSlidingMenu finds the two date pickers and presets them, and
 * loadReport sends the picker dates to GetDailySalesAndStockReport and fills the list from the
 * reply. Closing the menu reloads only when the picked dates differ from lastBeginDate and
 * lastEndDate, the pair recorded on the last successful reply. Tapping a row's detail opens
 * DailySalesAndStockReportDetailActivity with that row's first field.
 */
package com.zalterix.managesystem2.client.activity.dealer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.ReportAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// 经销商客户端-每日进销存
public class DailySalesAndStockReportActivity extends BaseActivity {
	private SlidingMenu slidingMenu;
	DatePicker beginDatePicker;
	DatePicker endDatePicker;

	/**
	 * Parsed report rows, one String array of fields per reply element; the adapter and the
	 * detail-click handler both read this same list, which is cleared and refilled rather than
	 * replaced.
	 */
	private ArrayList<String[]> rows;
	private ListView listView;

	private HashMap requestParams;

	/**
	 * Dates of the last report that loaded; null until the first reply, so equals(null) is false
	 * and the first menu close always reloads.
	 */
	String lastBeginDate;
	String lastEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dealer_hierarchial_report_list);

		this.listView = (ListView) this.findViewById(R.id.lvContent);

		TextView viewTitle = (TextView) this.findViewById(R.id.tvtitle);
		Button btnreturn = (Button) this.findViewById(R.id.btnreturn);
		Button btnMenu = (Button) this.findViewById(R.id.btnTopRightMenu);

		viewTitle.setText(this.getString(R.string.i18_daily_invoicing_data));
		btnreturn.setOnClickListener(new View.OnClickListener() {// 返回按钮事件
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setOnClickListener(new View.OnClickListener() {// 菜单按钮事件
					@Override public void onClick(View view) {
						slidingMenu.toggle();
					}
				});
				
		this.rows = new ArrayList<String[]>();

		// configure the SlidingMenu
		this.slidingMenu = new SlidingMenu(this);
		this.slidingMenu.setMode(1);
		this.slidingMenu.setTouchModeAbove(0);
		this.slidingMenu.enableFade();
		this.slidingMenu.enableShadow();
		this.slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		this.slidingMenu.setFadeDegree(0.35f);
		this.slidingMenu
				.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		this.slidingMenu.attachToActivity(this);

		// initSlidingMenu must run before loadReport, because loadReport reads beginDatePicker and
		// endDatePicker, which are only assigned there, and relies on the dates preset there.
		this.initSlidingMenu();
		this.loadReport();
	}

	/**
	 * Reloads the report for the dates now in the pickers. Rows are cleared when the reply arrives,
	 * so a retry or reload never appends to old data. Dialog 0 shown here is removed in onFinish.
	 */
	final void loadReport() {
		// Dialog 0 comes from onCreateDialog and is taken down by removeDialog(0) in the
		// callback's onStart.
		this.showDialog(0);

		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();

		// Calendar and DatePicker both number months from zero, so the picker values pass straight
		// through; the time of day left by getInstance does not appear in the yyyy-MM-dd output.
		calendar.set(this.beginDatePicker.getYear(),
				this.beginDatePicker.getMonth(),
				this.beginDatePicker.getDayOfMonth());
		final String beginDate = simpleDateFormat.format(calendar.getTime());

		// Clearing focus lets a value still being typed into the end picker take effect before it
		// is read.
		this.endDatePicker.clearFocus();
		calendar.set(this.endDatePicker.getYear(),
				this.endDatePicker.getMonth(), this.endDatePicker
						.getDayOfMonth());
		final String endDate = simpleDateFormat.format(calendar.getTime());

		this.requestParams = new HashMap();
		this.requestParams.put("serviceToken", AppHelper.cachedString);
		this.requestParams.put("beginDate", beginDate);
		this.requestParams.put("endDate", endDate);

		Log.i("result", "start");

		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onRetry() {
						loadReport();
					}

					@Override
					public void onResult(List list) {
						// Because rows are only touched here, the previous report stays on screen
						// until the new reply is ready.
						rows.clear();
						// Element 0 of the reply is skipped; each later element is split on the
						// literal "||" with limit -1, so empty fields survive: "A||B||" gives
						// {"A", "B", ""} instead of two fields.
						for (int i = 1; i < list.size(); i++) {
							rows.add(((String) list.get(i)).split(
									"\\|\\|", -1));
						}

						// Recorded only on success, so after a failed load the picked dates still
						// differ from this pair and the next menu close tries again.
						lastBeginDate = beginDate;
						lastEndDate = endDate;

						ReportAdapter adapter = new ReportAdapter(
								DailySalesAndStockReportActivity.this, rows, 1, 2);
						listView.setAdapter(adapter);
						adapter.setListener(new ReportAdapter.OnDetailClickListener() {
							@Override
							public final void onDetailClick(int position) {
								Intent intent = new Intent(
										DailySalesAndStockReportActivity.this, DailySalesAndStockReportDetailActivity.class);
								Bundle bundle = new Bundle();
								// Field 0 of the tapped row is passed under the beginDate key,
								// which the detail screen sends as its beginDate request
								// parameter.
								bundle.putString("beginDate", rows
										.get(position)[0]);

								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}

					@Override
					public final void onStart() {
						removeDialog(0);
					}
				}, true);

		SoapClient.callSoapAsync(this.getApplicationContext(), this
				.getString(R.string.app_service_report),
				"GetDailySalesAndStockReport", this.requestParams, handler);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// The same cancelable progress dialog is returned for every id; this screen only asks for
		// id 0.
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		dialog.setCancelable(true);

		return dialog;
	}

	private void initSlidingMenu() {
		final TextView beginDateLabel = (TextView) this.findViewById(R.id.tv_begindate);
		final TextView endDateLabel = (TextView) this.findViewById(R.id.tv_enddate);

		this.beginDatePicker = (DatePicker) this.findViewById(R.id.dp_begindate);
		this.endDatePicker = (DatePicker) this.findViewById(R.id.dp_enddate);

		GridView gvDealerList = (GridView) this.findViewById(R.id.gv_dealerlist);
		TextView tvNoContent = (TextView) this.findViewById(R.id.tv_nocontent);

		LinearLayout llSpliter5 = (LinearLayout) this.findViewById(R.id.ll_spliter5);
		TextView tvDealer = (TextView) this.findViewById(R.id.tv_dealer);
		// The shared menu layout also holds a dealer list, a splitter and an empty-list notice;
		// this screen filters by date only, so they are hidden.
		tvDealer.setVisibility(View.GONE);
		llSpliter5.setVisibility(View.GONE);
		gvDealerList.setVisibility(View.GONE);
		tvNoContent.setVisibility(View.GONE);

		// 菜单关闭时, 日期有变化则重新查询
		this.slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public final void onMenuClosed() {
				// Rebuilds both dates the same way loadReport does, so closing the menu without
				// changing a date sends no request.
				beginDatePicker.clearFocus();

				final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());
				Calendar calendar = Calendar.getInstance();
				calendar.set(beginDatePicker.getYear(), beginDatePicker.getMonth(),
						beginDatePicker.getDayOfMonth());
				final String beginDate = simpleDateFormat.format(calendar.getTime());

				endDatePicker.clearFocus();
				calendar.set(endDatePicker.getYear(), endDatePicker.getMonth(),
						endDatePicker.getDayOfMonth());
				final String endDate = simpleDateFormat.format(calendar.getTime());

				if (!beginDate.equals(lastBeginDate)
						|| !endDate.equals(lastEndDate)) {
					loadReport();
				}
			}
		});

		// Defaults the range to the first day of the current month through today.
		Calendar calendar = Calendar.getInstance();
		this.beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), 1);
		
		AppHelper.hideKeyboardOnFocusLoss(this,this.beginDatePicker);
		
		this.endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		AppHelper.hideKeyboardOnFocusLoss(this,this.endDatePicker);
		
		// 开始时间
		beginDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				beginDatePicker
						.setVisibility(beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
		});

		endDateLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endDatePicker
						.setVisibility(endDatePicker.getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
			}
		});
	}
}
