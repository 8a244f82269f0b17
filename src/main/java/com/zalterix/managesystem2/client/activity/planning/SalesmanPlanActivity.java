/*
 * Shows today's date and the current Monday-to-Sunday week range, and routes taps on its rows to
 * other screens. onCreate reads the date from the calendar field and pads month and day to two
 * digits. It then uses getMondayOffset to move copies of today to this week's Monday and, six days
 * later, to Sunday, both formatted as MM-dd. onClick opens the today and week plan screens for
 * their rows and YXTManageSystemActivity for the five other rows.
 */
package com.zalterix.managesystem2.client.activity.planning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.activity.YXTManageSystemActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SalesmanPlanActivity extends BaseActivity implements View.OnClickListener{

	
	private final int dayViewType = 1;
	private final int weekViewType=2;
	/**
	 * Taken once when the activity is created, so the date and week shown come from that instant.
	 */
	private Calendar calendar = Calendar.getInstance();
	private String yearStr = null;
	private String monthStr = null;
	private String dayStr = null;
	
	private String weekStartStr=null;
	private String weekEndStr=null;
	private TextView dayOfMonthView=null;
	private TextView todayDateView=null;
	private TextView weekDateView=null;
	private TextView weekDateAllView=null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesman_plan);
		yearStr = String.valueOf(calendar.get(Calendar.YEAR));// 获取年
		// Calendar months start at 0, so 1 is added; a value below 10 gets a leading zero, so 3
		// becomes "03".
		monthStr = String.valueOf(calendar.get(Calendar.MONTH) + 1); // 获取月份，0表示1月份
		
		if (Integer.parseInt(monthStr) < 10) {
			monthStr = '0' + monthStr;
		}
		dayStr = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)); // 获取当前日期
		if (Integer.parseInt(dayStr) < 10) {
			dayStr = '0' + dayStr;
		}
		
		// Changes only the week-numbering rule; the DAY_OF_WEEK value read by getMondayOffset is
		// not affected.
		calendar.setFirstDayOfWeek( Calendar.MONDAY );
		
		dayOfMonthView = (TextView) findViewById(R.id.date_of_month_tv);
		todayDateView = (TextView) findViewById(R.id.today_datestr_tv);
		weekDateView = (TextView) findViewById(R.id.week_datestr_tv);
		weekDateAllView = (TextView) findViewById(R.id.week_datestr_all);
		
		dayOfMonthView.setText(dayStr);
		todayDateView.setText(yearStr + "-" + monthStr + "-" + dayStr + "-");
		
		
		int mondayPNumber = getMondayOffset();
		// A fresh calendar at the current time is moved by the offset, so on a Thursday it goes
		// back 3 days to Monday.
		GregorianCalendar mondayPlusNow = new GregorianCalendar();
		mondayPlusNow.add(Calendar.DAY_OF_MONTH, mondayPNumber);
		Date time = mondayPlusNow.getTime();
		formatDate(time,0);
		weekStartStr=formatDate(time,1);
		
		
		
		int sundayPNumber = getMondayOffset();
		GregorianCalendar sundayPlusNow = new GregorianCalendar();
		// Sunday is Monday plus six: on a Thursday the offset -3 plus 6 moves three days ahead.
		sundayPlusNow.add(Calendar.DAY_OF_MONTH, sundayPNumber+6);// it was monday so we have to add 6
		Date time2 = sundayPlusNow.getTime();
		formatDate(time2,0);
		weekEndStr=formatDate(time2,1);
		
		
		// Both views show the range as "MM-dd-MM-dd", with the start and end joined by a dash.
		weekDateView.setText(weekStartStr+"-"+weekEndStr);
		weekDateAllView.setText(weekStartStr+"-"+weekEndStr);
		
		findViewById(R.id.today_row_rl).setOnClickListener(this);
		findViewById(R.id.week_row_rl).setOnClickListener(this);
		findViewById(R.id.week_ow_r2).setOnClickListener(this);
		findViewById(R.id.price_check).setOnClickListener(this);
		findViewById(R.id.display_check).setOnClickListener(this);
		findViewById(R.id.Stocktaking_Scannen).setOnClickListener(this);
		findViewById(R.id.Client_plan).setOnClickListener(this);
		
	}
	
	/**
	 * dayOfWeek runs from 0 for Sunday to 6 for Saturday. Monday equals Calendar.SUNDAY's value 1
	 * and returns 0. Sunday gives -6, the Monday before it. Any other day returns 1 - dayOfWeek,
	 * so Thursday gives -3.
	 */
	private int getMondayOffset() {
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
		// added -1 because first field of week is sunday and we want it to be monday
		if (dayOfWeek == Calendar.SUNDAY) {
			return 0;
		}
		if (dayOfWeek == 0)
			return -6;
		// Reached for Tuesday to Saturday, giving -1 through -5.
		return 1 - dayOfWeek;
	}
	
	private static String formatDate(Date date, int date_type) {
		SimpleDateFormat xxx = null;
		// Type 1 yields "MM-dd" and type 2 yields "dd"; any other value, including 0, yields
		// "yyyy-MM-dd". A new formatter is built on each call.
		switch (date_type) {
		case 1:
			xxx = new SimpleDateFormat("MM-dd", Locale.US);
			break;
		case 2:
			xxx = new SimpleDateFormat("dd", Locale.US);
			break;
		default:
			xxx = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		}
		return xxx.format(date);
	}

	public void onClick(View v) {
		
		// Any id without a case falls to default and does nothing.
		switch (v.getId()) {
		case R.id.today_row_rl:
			
			this.startActivity(new Intent(SalesmanPlanActivity.this,SalesmanTodayPlanActivity.class));
			break;
		case R.id.week_row_rl:
			this.startActivity(new Intent(SalesmanPlanActivity.this,SalesmanWeekPlanActivity.class));
			break;
		case R.id.week_ow_r2:
			this.startActivity(new Intent(SalesmanPlanActivity.this,YXTManageSystemActivity.class));
			break;
		case R.id.price_check:
			this.startActivity(new Intent(SalesmanPlanActivity.this,YXTManageSystemActivity.class));
			break;
		case R.id.display_check:
			this.startActivity(new Intent(SalesmanPlanActivity.this,YXTManageSystemActivity.class));
			break;
		case R.id.Stocktaking_Scannen:
			this.startActivity(new Intent(SalesmanPlanActivity.this,YXTManageSystemActivity.class));
			break;
		case R.id.Client_plan:
			this.startActivity(new Intent(SalesmanPlanActivity.this,YXTManageSystemActivity.class));
			break;
		default:
			break;
		}
		
	}

}
