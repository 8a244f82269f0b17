package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.DealerCache;
import com.zalterix.managesystem2.client.widget.slidingmenu.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
	 * Dealer id sent as "dealerid". It is "" while no dealers are loaded, becomes the first dealer
	 * after loading or filtering, and changes when a grid item is tapped.
	 */
	String selectedDealerId;
	HashMap requestParams;
	ArrayList dealerNames;
	ArrayList dealers;
	List filteredDealers;
	/**
	 * These record the dates and dealer of the last query that got a result. They stay null until
	 * then, so the first menu close always queries.
	 */
	String lastBeginDate;
	String lastEndDate;
	String lastDealerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
				slidingMenu.d();
			}
		});
		resultTable=(MyTableView) this.findViewById(R.id.table);
		//初始化滑出菜单
		slidingMenu = new SlidingMenu(this);
		slidingMenu.b(1);
		slidingMenu.c(0);
		slidingMenu.e();
		slidingMenu.f();
		slidingMenu.d(R.drawable.slide_shadow);
		slidingMenu.a(0.35f);
		slidingMenu.a(R.layout.salesvolumeupload_dealer_date_slidermenu);

		slidingMenu.a(this);
		//设置左右滑出菜单内容列表：经销商列表和时间列表
		TextView beginDateTextView=(TextView)findViewById(R.id.tv_begindate);
		TextView endDateTextView=(TextView)findViewById(R.id.tv_enddate);
		beginDatePicker=(DatePicker)findViewById(R.id.dp_begindate);
		endDatePicker=(DatePicker)findViewById(R.id.dp_enddate);
		dealerGridView=(GridView)findViewById(R.id.gv_dealerlist);
		noContentView=(TextView)findViewById(R.id.tv_nocontent);
		tableNoContentView=(TextView)findViewById(R.id.tv_table_nocontent);
		//设置slidingMenu关闭后的监听事件
		slidingMenu.a(new SalesSnQuery2Activity$3(this));
		
		//设置时间选择切换事件监听器
		Calendar calendar=Calendar.getInstance();
		// The begin date defaults to day 1 of the current month and the end date to today.
		// Calendar.MONTH is 0-based, as updateDate expects.
		beginDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		AppHelper.setupDatePicker(this, beginDatePicker);
		endDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		AppHelper.setupDatePicker(this, endDatePicker);
		beginDateTextView.setOnClickListener(new SalesSnQuery2Activity$4(this));
		endDateTextView.setOnClickListener(new SalesSnQuery2Activity$5(this));
		//经销商查询框
		EditText searchEditText=(EditText) findViewById(R.id.et_search);
		this.searchEditText=searchEditText;
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.addTextChangedListener(new SalesSnQuery2Activity$6(this));
		//查询经销商列表
		showDialog(0);
		// The saved "QueryIsWithClosedDealer" preference decides whether closed dealers are
		// listed. It defaults to false.
		DealerCache.loadDealers(this, new SalesSnQuery2Activity$8(this), "",
				AppHelper.getPreferences(this).getBoolean("QueryIsWithClosedDealer", false));
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createLoadingDialog(this);
	}
}
