/*
 * Shows attendance records for a date range chosen with two date pickers inside a sliding side
 * menu. The pickers start at the first of the current month and at today. Closing the menu reads
 * them as yyyy-MM-dd strings and calls queryAttendance, unless the range equals the last one whose
 * result was displayed. queryAttendance sends an asynchronous SOAP query behind progress dialog 1,
 * and QueryCallback then fills the table or shows the empty view and records the range. The
 * destroyed flag keeps the callback from touching the screen after the activity is gone.
 */
package com.zalterix.managesystem2.client.activity.attendance;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class QueryAttendanceActivity extends BaseActivity 
{
	TextView emptyView;
	MyTableView tableView;
	HashMap params;
	/**
	 * Callback for the latest query; onCreateDialog passes it to the progress dialog.
	 */
	SoapClient.ResultCallback resultCallback;
	DatePicker beginDatePicker, endDatePicker;
	
	/**
	 * Range of the last result actually shown. These stay null until then, so the first menu close
	 * always queries.
	 */
	String lastBeginDate;
	String lastEndDate;
	
	private SlidingMenu slidingMenu;
	
	/**
	 * Set in onDestroy and checked by QueryCallback before it updates views.
	 */
	boolean destroyed = false;
	
	// Queries the attendance records for the date range chosen in the pickers
	void queryAttendance()
	{
		// Dialog id 1 is removed by the callback's onStart.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		// DatePicker months are zero-based, like Calendar, so they pass straight through; the time
		// of day is kept but not formatted.
		cal.set(beginDatePicker.getYear(), beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth());
		String beginDate = ft.format(cal.getTime());
		
		endDatePicker.clearFocus();
		cal.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
		String endDate = ft.format(cal.getTime());
		
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		
		// The field must be assigned before showDialog(1), because onCreateDialog reads it.
		resultCallback = new QueryCallback(this, beginDate, endDate);
		showDialog(1);
		
		Handler handler = SoapClient.createResultHandler(this, resultCallback, false);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_employeeattendace), "QueryAttendace", params, handler);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{                    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView tvTitle = (TextView) findViewById(R.id.tvtitle);
		Button btnReturn = (Button) findViewById(R.id.btnreturn);

		tvTitle.setText(getString(R.string.i18_query_attendance));
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QueryAttendanceActivity.this.finish();
				
			}
		});
		//add leftslider
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		
		Button btnTopRightMenu = (Button)findViewById(R.id.btnTopRightMenu);

		btnTopRightMenu.setVisibility(View.VISIBLE);
		btnTopRightMenu.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View arg0) {
		      slidingMenu.toggle();
		    }
		});
		
		tableView = (MyTableView) this.findViewById(R.id.table);
		
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		
		slidingMenu.setFadeDegree(0.35F);
		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);

		slidingMenu.attachToActivity(this);
		
		beginDatePicker = (DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker)findViewById(R.id.dp_enddate);
		GridView gv = (GridView) findViewById(R.id.gv_dealerlist);
		emptyView = (TextView) findViewById(R.id.tv_table_nocontent);
		TextView dealerview = (TextView) findViewById(R.id.tv_dealer);
		LinearLayout ll_spliter5 = (LinearLayout) findViewById(R.id.ll_spliter5);

		// The shared menu layout also holds a dealer list with its label and divider, which this
		// screen hides.
		gv.setVisibility(View.GONE);
		dealerview.setVisibility(View.GONE);
		ll_spliter5.setVisibility(View.GONE);
		
        slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {
			
			@Override
			public void onMenuClosed() {
				
				beginDatePicker.clearFocus();
				SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				cal.set(beginDatePicker.getYear(), beginDatePicker.getMonth(), beginDatePicker.getDayOfMonth());
				String beginDate = ft.format(cal.getTime());
				
				endDatePicker.clearFocus();
				cal.set(endDatePicker.getYear(), endDatePicker.getMonth(), endDatePicker.getDayOfMonth());
				String endDate = ft.format(cal.getTime());
				
				// Skips the call when the range is unchanged, so simply opening and closing the
				// menu does not re-query.
				if(beginDate.equals(lastBeginDate) && endDate.equals(lastEndDate))
				{
					return;
				}
				
				queryAttendance();
			}
		});		
		// Initialize date picker with current date;
		Calendar curDate = Calendar.getInstance();
		// Begin date starts on day 1 of the current month.
		beginDatePicker.updateDate(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), 1);
		AppHelper.hideKeyboardOnFocusLoss(this,beginDatePicker);
		
		endDatePicker.updateDate(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH));
		AppHelper.hideKeyboardOnFocusLoss(this,endDatePicker);
	}
	
	protected Dialog onCreateDialog(int id) 
	{
        
        return AppHelper.createProgressDialog(this, resultCallback);
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		this.destroyed = true;
	}

	/**
	 * Static nested class that keeps an explicit activity reference and the range it was created
	 * for.
	 */
	static final class QueryCallback extends SoapClient.ResultCallback
	{
		final QueryAttendanceActivity activity;
		final String beginDate, endDate;
	
		QueryCallback(QueryAttendanceActivity activity, String beginDate, String endDate) 
		{
			this.activity = activity;
			this.beginDate = beginDate;
			this.endDate = endDate;
		}
	
		@Override
		public void onRetry() {
			// Runs a new query, which reads the pickers again rather than reusing the captured
			// range.
			activity.queryAttendance();
		}

		@Override
		public void onResult(List result) {
			if(activity.destroyed)
			{
				return;
			}
		
			List items = new ArrayList();
		
			// The first element of the reply is skipped; the remaining elements are the rows.
			for (int i = 1; i < result.size(); i++){
				items.add(result.get(i));
			}
		
			if(items.size() > 0)
			{
				activity.emptyView.setVisibility(View.GONE);
				activity.tableView.setVisibility(View.VISIBLE);
				activity.tableView.setHeaders(activity.getString(R.string.i18_queryattendace_titles));
			
				try 
				{
					// If setRows throws, the range is not recorded, so the next menu close queries
					// again.
					activity.tableView.setRows(items);													
				
					activity.lastBeginDate = beginDate;
					activity.lastEndDate = endDate;
				} 
				catch (ServiceException e) 
				{
					Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				activity.emptyView.setVisibility(View.VISIBLE);
				activity.tableView.setVisibility(View.GONE);
			
				// An empty result still counts as shown, so the same range is not queried again.
				activity.lastBeginDate = beginDate;
				activity.lastEndDate = endDate;
			}
		}

		@Override
		public void onBack() {
		
		}

		@Override
		public void onStart() {
			// Closes progress dialog 1 once the call reports that it has started.
			activity.removeDialog(1);
		}
	}
}
