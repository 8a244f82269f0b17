/*
 * Lets the user pick a start date and an end date and, if they pass validation, opens
 * StoreCapacityQueryActivity with them. onCreate sets both date strings to today and starts both
 * pickers there; each picker's change listener rewrites its string through setBeginDate or
 * setEndDate. When OK is clicked, onClick parses the two strings back into numbers and compares
 * them with the calendar captured in onCreate. Only a range that is in order, does not end after
 * that day and lies within one month moves on.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;

import java.util.Calendar;

/**
 * 门店产能查询时间选择界面.
 */
public class StoreCapacityQueryTimeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button returnButton;// 返回按钮
	private Button okButton;
	private DatePicker startPicker;
	private DatePicker endPicker;
	/**
	 * Stored as "year-month-day" with a 1-based month and no zero padding; onClick relies on
	 * exactly three dash-separated parts.
	 */
	private String beginDate;
	private String endDate;
	/**
	 * Captured once in onCreate and used as "today" for the end-date check, so it does not advance
	 * while the screen stays open.
	 */
	private Calendar calendar;

	private void showTimeOneError() {
		Toast.makeText(this, this.getString(R.string.i18_check_timeone),
				Toast.LENGTH_SHORT).show();
	}

	private void showTimeTwoError() {
		Toast.makeText(this, this.getString(R.string.i18_check_timetwo),
				Toast.LENGTH_SHORT).show();
	}

	final void setEndDate(int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months are 0-based, so month index 0 is stored as 1; the end-date check adds
		// 1 to Calendar.MONTH to match.
		endDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		
	}

	public final void setBeginDate(int year, int monthOfYear, int dayOfMonth) {
		beginDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storecapacity_query_time);
		
		returnButton = (Button) findViewById(R.id.btnreturn);
		returnButton.setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.tvtitle);
		titleView.setText(getString(R.string.i18_storecapacity_query));// 设置标题
		
		this.startPicker = (DatePicker) findViewById(R.id.dp_storecapacity_start);
		this.okButton = (Button) findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);
		calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		setBeginDate(year, monthOfYear, dayOfMonth);
		setEndDate(year, monthOfYear, dayOfMonth);
		startPicker.init(year, monthOfYear, dayOfMonth,new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				setBeginDate(year, monthOfYear, dayOfMonth);
			}
		});
		
		this.endPicker = (DatePicker) findViewById(R.id.dp_storecapacity_end);
		endPicker.init(year, monthOfYear, dayOfMonth,new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				setEndDate(year, monthOfYear, dayOfMonth);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == returnButton) {
			this.finish();
		}
		if (v == okButton) {

			/**
			 * 校验查询时间
			 */
			
			String[] start = beginDate.split("-");
			String[] end = endDate.split("-");
			
			int[] startDate = new int[start.length];
			int[] endDate = new int[end.length];
			
			boolean b = false;
			
			// Both strings come from the same setter format and have the same number of parts, so
			// one loop fills both arrays.
			for(int i = 0; i<start.length;i++){
				
				startDate[i] = Integer.parseInt(start[i]);
				endDate[i] = Integer.parseInt(end[i]);
				
			}
			
			// Compares year first, then month, then day; a start date later than the end date
			// shows the i18_check_timetwo message.
			if((startDate[0]>endDate[0])||(startDate[0]==endDate[0]&&startDate[1]>endDate[1])||
					(startDate[0]==endDate[0]&&startDate[1]==endDate[1]&&startDate[2]>endDate[2])){
				
				showTimeTwoError();
			}else if((endDate[0]>calendar.get(Calendar.YEAR))||
					(endDate[0]==calendar.get(Calendar.YEAR)&&endDate[1]>(calendar.get(Calendar.MONTH)+1))|| 
					(endDate[0]==calendar.get(Calendar.YEAR)&&endDate[1]==(calendar.get(Calendar.MONTH)+1)&&endDate[2]>calendar.get(Calendar.DATE))){
				
				// Reached when the end date is after the captured calendar day, compared in the
				// same year, month, day order.
				showTimeOneError();
			}else if(startDate[0]==endDate[0]&&startDate[1]==endDate[1]){
				
				// At this point start is not after end and end is not after today, so sharing year
				// and month is the last requirement. A range from day 30 of one month to day 2 of
				// the next gets the i18_check_timethree message instead.
				b=true;
			}
			else{
				Toast.makeText(this, this.getString(R.string.i18_check_timethree),
						Toast.LENGTH_SHORT).show();
				b=false;
				
			}
			
			if(b==false){
				return;
			}else{
				Intent intent = new Intent(StoreCapacityQueryTimeActivity.this,
						StoreCapacityQueryActivity.class);// 创建Intent对象， 并跳转至查询界面
	
						// The date strings are passed on unchanged, and no dealerId extra is
						// added.
						intent.putExtra("mBeginTimeStr", beginDate);
						intent.putExtra("mEndTimeStr", this.endDate);

				startActivity(intent);
			}

		}
	}

}
