/*
 * Calls the "QuerySnInfo" operation of the sale handling service with the cached service token and
 * the "sn" extra, then shows the returned rows in a table or an empty-content message. loadData
 * shows progress dialog 1 and starts the async call with a callback handler. onStart removes the
 * dialog, onResult fills the table, onBack closes the screen and onRetry runs loadData again.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuerySnInfoResultActivity extends BaseActivity {
	private MyTableView table;
	private HashMap params;
	private List rows;
	private TextView emptyView;

	private void loadData() {
		// Dialog id 1 is removed by the callback's onStart.
		showDialog(1);
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Bundle b = getIntent().getExtras();
		
		String sn = b.getString("sn");
		params.put("sn", sn);
		Handler handler = SoapClient.createResultHandler(this,
				new SoapClient.ResultCallback() {
					@Override
					public void onStart() {
						removeDialog(1);
					}

					@Override
					public void onResult(List result) {
						// Rows are rebuilt on each result, so a retry does not keep old entries.
						rows = new ArrayList();
						// the first entry of the result is skipped
						for (int i = 1; i < result.size(); i++) {
							rows.add(result.get(i));
						}
						if (rows.size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							table.setVisibility(View.GONE);
							return;
						} else {
							emptyView.setVisibility(View.GONE);
							table.setVisibility(View.VISIBLE);
						}
						table
								.setHeaders(getString(R.string.i18_sninfoquery_titles));
						// If setRows fails, its message is shown as a short toast while the table
						// stays visible with its headers.
						try {
							table.setRows(rows);
						} catch (ServiceException e) {
							Toast.makeText(getApplicationContext(),
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onBack() {
						finish();
					}

					@Override
					public void onRetry() {
						// A retry repeats the whole load, including the progress dialog and a
						// fresh parameter map.
						loadData();
					}
				}, true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_salehandle), "QuerySnInfo", params, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_reporttable);
		TextView title = (TextView) findViewById(R.id.tvtitle); 
		Button backButton1 = (Button)findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_serial_num_info_query));
		backButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		table = (MyTableView) findViewById(R.id.table);
		emptyView = (TextView)findViewById(R.id.tv_table_nocontent);
		// The table's own no-content text is blanked because emptyView shows that state instead.
		TextView nocontent = (TextView) table.findViewById(R.id.table_nocontent); 
		nocontent.setText("");		
		// Runs after table and emptyView are found, since the callback uses both.
		loadData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return AppHelper.createDefaultProgressDialog(this);
	}
}
