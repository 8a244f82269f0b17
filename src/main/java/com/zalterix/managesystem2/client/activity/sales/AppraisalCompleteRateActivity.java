/*
 * Shows a completion-rate table for one appraisal, taken from the "appraisalid" extra, for an
 * employee picked from a sliding menu. onCreate builds the title, the sliding menu with its
 * employee grid and search box, then calls loadEmployees. That call fetches the employee list,
 * preselects the first employee, binds the grid and chains into loadCompleteRate, which fills the
 * table for selectedEmployeeId. Grid taps and search only change selectedEmployeeId; the table is
 * reloaded when the menu closes and the selection differs from lastLoadedEmployeeId. Dialog 0
 * covers the employee request and dialog 1 the table request.
 */
package com.zalterix.managesystem2.client.activity.sales;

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
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppraisalCompleteRateActivity extends BaseActivity {

	TextView tableNoContentView;
	private TextView noContentView;
	private EditText searchEdit;
	/**
	 * Rows currently shown in the grid after a search. Once a search has run, grid positions index
	 * this list, not employeeRows.
	 */
	List filteredRows;
	private SlidingMenu slidingMenu;
	GridView dealerGrid;
	MyTableView tableView;
	HashMap requestParams;
	/**
	 * selectedEmployeeId is the employee the next table request asks for. lastLoadedEmployeeId is
	 * the employee whose result was last shown, so closing the menu on an unchanged selection
	 * skips the request.
	 */
	String selectedEmployeeId, lastLoadedEmployeeId;
	ArrayList employeeRows;
	private ArrayList employeeNames;
	private DatePicker beginDatePicker, endDatePicker;
	
	/**
	 * Fetches all employees for the grid, then triggers the first table load.
	 */
	private void loadEmployees(){
		showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
				
		Handler success = SoapClient.createResultHandler(AppraisalCompleteRateActivity.this, new SoapClient.ResultCallback(){
			public void onStart() {
				AppraisalCompleteRateActivity.this.removeDialog(0);
			}
			public void onRetry() {
				loadEmployees();			
			}
			public void onBack() {
				AppraisalCompleteRateActivity.this.finish();			
			}
			public void onResult(List resultList) {
				// Both lists are rebuilt, and the selection is reset to "" so that it stays ""
				// when no employees come back.
				employeeNames=new ArrayList();
				employeeRows = new ArrayList();
				selectedEmployeeId="";
				for (int i = 1; i < resultList.size(); i++) {
					// data[0] is the employee id and data[1] the display name; the -1 limit keeps
					// trailing empty fields.
					String[] data = ((String) resultList.get(i)).split(",", -1);
					employeeRows.add(data);
					employeeNames.add(data[1]);
					// The first data row becomes the default, so "E7,Li" makes selectedEmployeeId
					// "E7".
					if(i==1){
						selectedEmployeeId = data[0];						
					}
				}
				
				// With no employees, the grid is replaced by the empty-list message and no table
				// request is made.
				if(employeeRows.size()<=0){
					noContentView.setVisibility(View.VISIBLE);
					dealerGrid.setVisibility(View.GONE);
					return;
				}
				noContentView.setVisibility(View.GONE);
				dealerGrid.setVisibility(View.VISIBLE);
				final SliderMenuAdapter adapter = new SliderMenuAdapter(
						AppraisalCompleteRateActivity.this, employeeNames);
				dealerGrid.setAdapter(adapter);
				dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						adapter.setSelectedPosition(position);
						// This adapter was built from employeeNames in employeeRows order, so the
						// position indexes employeeRows.
						selectedEmployeeId = ((String[])employeeRows.get(position))[0];
					}
				});
				// Loads the table for the preselected first employee right away.
				loadCompleteRate();
				
			}
			
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_planning), "GetEmployeeListForAppraisalTaskCompleteRate",requestParams, success);
		
	}
	
	
	/**
	 * Queries the completion rates of selectedEmployeeId for this screen's appraisal, using dialog
	 * 1 as its own progress indicator.
	 */
	private void loadCompleteRate() {
		showDialog(1);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);			
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Requires the launching Intent to carry the "appraisalid" extra, which the list screen
		// supplies.
		String appraisalId = data.getString("appraisalid");
		requestParams.put("appraisalId", appraisalId);
		requestParams.put("employeeId", selectedEmployeeId);
		// Captures the id at request time, so a selection change during the request cannot mark
		// the wrong employee as loaded.
		final String queriedEmployeeId = selectedEmployeeId;
		Handler success = SoapClient.createResultHandler(AppraisalCompleteRateActivity.this, new SoapClient.ResultCallback(){

			public void onBack() {			
			}

			public void onRetry() {
				loadCompleteRate();
			}

			public void onStart() {
				AppraisalCompleteRateActivity.this.removeDialog(1);
			}

			public void onResult(List resultList) {
				List data = new ArrayList();
				// Index 0 is dropped, and the remaining raw row strings are handed to the table
				// unchanged.
				for (int i = 1; i < resultList.size(); i++) {
					data.add(resultList.get(i));
				}
				if(data.size()<=0){
					tableNoContentView.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.GONE);
					// An empty result still counts as loaded, so closing the menu again on the
					// same employee does not re-query.
					lastLoadedEmployeeId = queriedEmployeeId;
					return;
				}
				
				tableNoContentView.setVisibility(View.GONE);
				tableView.setVisibility(View.VISIBLE);
				
				// If setRows throws, a toast shows the message and lastLoadedEmployeeId is left
				// unchanged, so the next menu close retries.
				tableView.setHeaders(getString(R.string.i18_appraisal_complete_rate_titles));
				try {
					tableView.setRows(data);
					lastLoadedEmployeeId = queriedEmployeeId;
				} catch (ServiceException e) {
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}, false);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_planning), "GetEmployeeAppraisalTaskCompleteRate",requestParams, success);
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);


		// 设置抬头
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_appraisal_complete_rate));
		btnreturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppraisalCompleteRateActivity.this.finish();
			}
		});
		tableView = (MyTableView) findViewById(R.id.table);

		// 创建SliderMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.enableFade();
		slidingMenu.enableShadow();
		// 为SliderMenu添加阴影
		slidingMenu.setShadowDrawable(R.drawable.slide_shadow);
		slidingMenu.setFadeDegree(0.35F);
		// 设置SliderMenu布局文件
		slidingMenu.setMenu(R.layout.salesvolumeupload_dealer_date_slidermenu);
		slidingMenu.attachToActivity(this);
		TextView tv_begindate = (TextView) findViewById(R.id.tv_begindate);
		TextView tv_enddate = (TextView) findViewById(R.id.tv_enddate);
		beginDatePicker = (DatePicker) findViewById(R.id.dp_begindate);
		endDatePicker = (DatePicker) findViewById(R.id.dp_enddate);

		dealerGrid = (GridView) findViewById(R.id.gv_dealerlist);
		noContentView = (TextView) findViewById(R.id.tv_nocontent);
		tableNoContentView = (TextView) findViewById(R.id.tv_table_nocontent);

		// This screen filters by employee only, so the menu layout's date pickers, their labels
		// and the splitter rows are hidden.
		beginDatePicker.setVisibility(View.GONE);
		endDatePicker.setVisibility(View.GONE);
		tv_begindate.setVisibility(View.GONE);
		tv_enddate.setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.ll_spliter1)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.ll_spliter2)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.ll_spliter3)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.ll_spliter4)).setVisibility(View.GONE);
		slidingMenu.setOnMenuClosedListener(new SlidingMenu.OnMenuClosedListener() {

			public void onMenuClosed() {				
				//加载员工信息				
				if(selectedEmployeeId.equals(lastLoadedEmployeeId))
					return;
				loadCompleteRate();

			}
		});
		searchEdit = (EditText)findViewById(R.id.et_search);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.addTextChangedListener(new TextWatcher(){
			
			public void afterTextChanged(Editable s) {				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Rebuilds the grid from the names that match the typed text. Empty text keeps every
			// row; otherwise the match is a case-sensitive substring test, so "Li" matches "Li
			// Wei" but not "li".
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text= s.toString();
				ArrayList newEmployees= new ArrayList();
				filteredRows = new ArrayList();
				// Before the employee list arrives, employeeRows is null and the loop runs zero
				// times.
				for (int i = 0; i < (employeeRows==null?0:employeeRows.size()); i++) {
					if(text==null || text.equals("")){
						filteredRows.add(employeeRows.get(i));
						newEmployees.add(((String[])employeeRows.get(i))[1]);
					}else{
						if(((String[])employeeRows.get(i))[1].indexOf(text)!=-1){
							filteredRows.add(employeeRows.get(i));
							newEmployees.add(((String[])employeeRows.get(i))[1]);
						}
					}
				}
				// The first match becomes the selection; when nothing matches, the previous
				// selection is kept.
				if(filteredRows.size()>0){
					selectedEmployeeId = ((String[])filteredRows.get(0))[0];
				}
				final SliderMenuAdapter adapter = new SliderMenuAdapter(
						AppraisalCompleteRateActivity.this, newEmployees);
				dealerGrid.setAdapter(adapter);
				dealerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						adapter.setSelectedPosition(position);
						// Positions now refer to filteredRows because this adapter was built from
						// the filtered names.
						selectedEmployeeId = ((String[])filteredRows.get(position))[0];
					}
				});
			}});
		// Starts the chain: employees first, then the table.
		loadEmployees();
	}

	/**
	 * Dialog ids 0 and 1 both get the default progress dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}

}
