/*
 * Fetches one employee's sales volume for a wares name and date range and shows it as a table.
 * onCreate sets the title from the employee name, then calls loadSalesVolume. That method builds
 * the SOAP parameters from the launching intent's extras plus the cached service token, shows
 * progress dialog 1 and calls QueryEmployeeSalesVolume asynchronously. When the reply arrives, the
 * callback removes the dialog and either fills the table or shows the empty view. The destroyed
 * flag, set in onDestroy, turns a late reply into a no-op.
 */
package com.zalterix.managesystem2.client.activity.salesvolumeupload;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.MyTableView;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.ServiceException;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SalesVolumeQueryWithEmployeeActivity extends BaseActivity {

	private MyTableView tableView;
	private TextView emptyView;
	
	private HashMap queryParams;
	private boolean destroyed = false;
	/**
	 * Assigned in loadSalesVolume before showDialog(1), so onCreateDialog can pass it to the
	 * progress dialog; each reload replaces it.
	 */
	ResultCallback queryCallback;
	
	
	private void loadSalesVolume() {
		queryParams = new HashMap();
		queryParams.put("serviceToken", AppHelper.cachedString);
		queryParams.put("employeeId", getIntent().getExtras().getString("employeeid"));
		queryParams.put("waresName", getIntent().getExtras().getString("waresname"));
		queryParams.put("begindate", getIntent().getExtras().getString("begindate"));
		queryParams.put("enddate", getIntent().getExtras().getString("enddate"));
		
		queryCallback = new ResultCallback() {
			
			@Override
			public void onStart() {
				removeDialog(1);
			}
			
			@Override
			public void onRetry() {
				// Retry rebuilds the parameters and callback and repeats the whole request,
				// showing dialog 1 again.
				loadSalesVolume();
			}
			
			@Override
			public void onResult(List result) {
				if (destroyed) return;				
				List list = new ArrayList<String>();
				// Index 0 of the reply is skipped and only later entries become rows, so a reply
				// of size 3 gives 2 rows and a reply of size 1 shows the empty view.
				for (int i=1;i<result.size();i++) {
					list.add(result.get(i));
				}
				
				if (list.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
					tableView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					tableView.setVisibility(View.VISIBLE);
					tableView.setHeaders(getString(R.string.i18_salesvolumequerywith_employee_titles));
					try {
						tableView.setRows(list);
					} catch (ServiceException e) {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onBack() {
			}
		};
		
		showDialog(1);
		Handler handler = SoapClient.createResultHandler(this, queryCallback, false);
		
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_salehandle), 
				"QueryEmployeeSalesVolume", 
				queryParams, 
				handler);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.common_reporttable);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvtitle);
		Button    btnBack= (Button)findViewById(R.id.btnreturn);
		Button    btnOrder= (Button)findViewById(R.id.btnTopRightMenu);
		
		tvTitle.setText(
				getIntent().getExtras().getString("employeename") 
				+ "-" 
				+ getString(R.string.i18_sub_level_sale_volume_query));
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnOrder.setVisibility(View.GONE);		
		
		emptyView = (TextView)this.findViewById(R.id.tv_table_nocontent);
		tableView = (MyTableView)findViewById(R.id.table);		

		loadSalesVolume();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored; every dialog this activity shows is the progress dialog bound to the
		// current queryCallback.
		return AppHelper.createProgressDialog(this, queryCallback);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}
}
