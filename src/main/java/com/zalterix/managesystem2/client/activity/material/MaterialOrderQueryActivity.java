/*
 * Lists material orders for a date range fetched from the material SOAP service and lets the user
 * open one for details. onCreate builds a sliding menu holding two date pickers, sets them to the
 * last ten days through today, and calls loadOrders, which formats both pickers, sends
 * QueryMaterialOrder and rebuilds the list from the reply. Closing the menu runs a check against
 * the dates last sent and reloads when it finds a change. A tapped row reaches messageHandler with
 * its index, which opens the detail screen with that row; a later intent carrying that position
 * back removes the row from the shared orders list.
 */
package com.zalterix.managesystem2.client.activity.material;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.MaterialOrderAdapter2;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class MaterialOrderQueryActivity extends BaseActivity {

	private SlidingMenu slidingMenu;

	private ListView orderListView;
	private AlertDialog.Builder dialogBuilder;
	private MaterialOrderAdapter2 orderAdapter;
	/**
	 * Rows of eleven strings parsed from the reply, shared by the adapter, messageHandler and
	 * onNewIntent, which all address rows by index.
	 */
	private List orders;
	private String statusFilter = "1";
	private HashMap requestParams;

	DatePicker beginDatePicker;
	DatePicker endDatePicker;
	/**
	 * Values of the last query sent; onMenuClosed compares the pickers against these to decide
	 * whether to reload.
	 */
	String lastBeginDate;
	String lastEndDate;
	String lastDealerName;
	String lastMaterialName;

	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			dialogBuilder = new AlertDialog.Builder(MaterialOrderQueryActivity.this);

			Intent intent = new Intent(MaterialOrderQueryActivity.this,
					MaterialOrderQueryInfoActivity.class);
			// The row index travels with the row so it can come back in onNewIntent and name the
			// row to remove.
			String[] data = (String[]) orders.get(arg0.what);

			intent.putExtra("data", data);
			intent.putExtra("position", arg0.what);
			startActivity(intent);

			return false;
		}
	});

	/**
	 * Needs the pickers and orderListView bound by onCreate first. Shows progress dialog 0 and
	 * sends the query asynchronously; dealer, material name and code filters are always sent
	 * empty.
	 */
	final void loadOrders(){
		showDialog(0);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		// The java.util.Date constructor takes years since 1900 and a zero-based month, which is
		// what DatePicker.getMonth returns, so only the year is offset.
		String begindate = format.format(new Date(beginDatePicker.getYear()-1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));
		String enddate = format.format(new Date(endDatePicker.getYear()-1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));

		requestParams = new HashMap<String, String>();
		requestParams.put("serviceToken", AppHelper.cachedString);
		requestParams.put("begindate", begindate);
		requestParams.put("enddate", enddate);
		requestParams.put("targetdealername", "");
		requestParams.put("materialname", "");
		requestParams.put("materialcode", "");
		// Recorded so the menu-close check can tell whether the new dates differ from this query.
		lastBeginDate = begindate;
		lastEndDate = enddate;
		lastDealerName = "";
		lastMaterialName = "";

		Log.i("result", "start");
		// 处理返回消息
		Handler resultHandler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {

					@Override
					public void onStart() {
						// Dismisses the progress dialog as soon as the reply handler starts,
						// before the result is parsed.
						removeDialog(0);
					}

					@Override
					public void onResult(List result) {

						// A new list and adapter replace the old ones on each load, so indices
						// from an earlier list no longer apply.
						orders = new ArrayList<String[]>();
						// Element 0 of the reply is skipped; each later element is split on the
						// literal "||" and must have at least eleven fields or the indexing below
						// throws.
						for (int i=1;i<result.size();i++) {
							String[] data = ((String)result.get(i)).split("\\|\\|");

							orders.add(new String[]{ data[0], data[1], data[2], data[3],
									data[4], data[5], data[6], data[7],data[8],
									data[9],data[10],
							});
						}

						orderAdapter = new MaterialOrderAdapter2(orders, MaterialOrderQueryActivity.this, messageHandler);
						orderListView.setAdapter(orderAdapter);
					}

					@Override
					public void onRetry() {
					}
				}, true);

		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_material), "QueryMaterialOrder",
				requestParams, resultHandler);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_order_query);

		orderListView = (ListView) this.findViewById(R.id.lv_materialorder_message);

		Button rightMenuButton = (Button) findViewById(R.id.btnTopRightMenu);
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);

		tvTitle.setText(getString(R.string.i18_query_material_order));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightMenuButton.setVisibility(View.VISIBLE);
		rightMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				slidingMenu.toggle();
			}
		});

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);

		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.material_order_date_slidermenu);
		slidingMenu.attachToActivity(this);

		final TextView tvBegindate = (TextView) findViewById(R.id.tv_begindate);
		final TextView tvEnddate = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);

		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			@Override
			public void onMenuClosed() {
				beginDatePicker.clearFocus();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String begindate = format.format(new Date(beginDatePicker.getYear() - 1900, beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth()));

				endDatePicker.clearFocus();
				String enddate = format.format(new Date(endDatePicker.getYear() - 1900, endDatePicker.getMonth(), endDatePicker.getDayOfMonth()));

				// reload only when the filter has changed
				if (begindate.equals(lastBeginDate) && enddate.equals(lastEndDate) &&
						lastDealerName.equals(lastMaterialName)) {
					return;
				}

				loadOrders();
			}
		});

		// The end picker defaults to today.
		Calendar todayDate = Calendar.getInstance();
		int year = todayDate.get(Calendar.YEAR);
		// 月从 0 开始
		int month = todayDate.get(Calendar.MONTH);
		int day = todayDate.get(Calendar.DAY_OF_MONTH);

		endDatePicker.updateDate(year, month, day);
		AppHelper.hideKeyboardOnFocusLoss(this, endDatePicker);

		// Calendar.add rolls across month and year, so a day early in a month gives a begin date
		// late in the previous month.
		todayDate.add(Calendar.DATE, -10);
		year = todayDate.get(Calendar.YEAR);
		// 月从 0 开始
		month = todayDate.get(Calendar.MONTH);
		day = todayDate.get(Calendar.DAY_OF_MONTH);

		beginDatePicker.updateDate(year, month, day);
		AppHelper.hideKeyboardOnFocusLoss(this, beginDatePicker);

		tvBegindate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each label toggles its picker between shown and gone.
				beginDatePicker.setVisibility(
						beginDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		tvEnddate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDatePicker.setVisibility(
						endDatePicker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		// First load uses the default ten-day range.
		loadOrders();
	}

	@Override
	protected Dialog onCreateDialog(int arg0) {
		// The id is ignored, so every dialog id gets the same progress dialog; being
		// non-cancelable, it stays until removeDialog(0) runs.
		Dialog dia = AppHelper.createDefaultProgressDialog(this);
		dia.setCancelable(false);
		return dia;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try {
			// 这里是返回的表单中的行号
			int position = intent.getIntExtra("position", -1);
			if (position >= 0){
				orders.remove(position);
				orderAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
