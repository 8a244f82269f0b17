/*
 * Queries a dealer's maintenance reports for a typed date and lists them. Each click on the query
 * button shows dialog 0. It then sends the cached token, the dealercode extra from the launching
 * intent and the date text to GetDealerMaintenance. A reply with one row counts as no data: it
 * shows a toast and clears the list. Otherwise rows from index 1 on are displayed through a fresh
 * adapter over listItems.
 */
package com.zalterix.managesystem2.client.activity.storeinfoupload;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaintainQueryActivity extends BaseActivity{
	
	private Button queryButton;
	private TextView titleView;
	private EditText dateEditText;
	ArrayAdapter adapter;
	ListView listView;
	private List pendingItems = new ArrayList();
	List listItems = new ArrayList();
	private HashMap params;
	private String queryTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.storeinfoupload_maintainquery);

		titleView = (TextView)findViewById(R.id.maintainquery_title);
		titleView.setText(getString(R.string.i18_maintain_query_result));
		listView = (ListView)findViewById(R.id.listview_1);
		dateEditText = (EditText)findViewById(R.id.miantainquery_date_edittext);
		queryButton = (Button)findViewById(R.id.maintainquery_button);
		queryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The date is sent exactly as typed, with no format check here.
				queryTime = dateEditText.getText().toString();
				// This catch covers only the setup run inside onClick, such as reading the intent
				// extras. The callback bodies run later, when the handler invokes them, outside
				// this try.
				try {
					showDialog(0);
					Log.d("MaintainQueryActivity", MaintainQueryActivity.this.getIntent().getExtras().getString("dealercode"));
					params = new HashMap();
					params.put("serviceToken", AppHelper.cachedString);
					// The dealer code comes from the intent that started this activity, not from
					// user input, so every query on this screen is for the same dealer.
					params.put("dealercode", MaintainQueryActivity.this.getIntent().getExtras().getString("dealercode"));
					params.put("querytime", queryTime);
					Log.i("result", "serviceToken set");
					Log.i("result", "start");
					Handler  handler = SoapClient.createResultHandler(MaintainQueryActivity.this, new SoapClient.ResultCallback(){
						@Override
						public void onResult(List results) {
							// a single row means there is no report data
							if(results.size() == 1){						
								Toast.makeText(MaintainQueryActivity.this, getString(R.string.i18_no_maintain_report_info), Toast.LENGTH_SHORT).show();
								// Clearing the adapter removes rows left over from an earlier
								// query, so stale reports are not shown beside the no-data toast.
								listView.setAdapter(null);
							}else{
								// The first row is skipped, matching the single-row no-data case
								// above. Each query replaces the rows of the one before.
								listItems.clear();
								// For example, a reply of three rows shows rows 1 and 2. A reply
								// of zero rows takes this branch and shows an empty list.
								for(int i = 1; i < results.size(); i++ ){
									listItems.add(results.get(i));
								}
								adapter = new ArrayAdapter(MaintainQueryActivity.this, R.layout.storeinfoupload_maintainquery_item, listItems);
								listView.setAdapter(adapter);
							}							
						}
						@Override
						public void onStart() {
							 removeDialog(0);
						}
						@Override
						public void onRetry() {
						}	
					
					},true);
					SoapClient.callSoapAsync(MaintainQueryActivity.this.getApplicationContext(), MaintainQueryActivity.this.getString(R.string.app_service_DealerMaintenanceService),
							"GetDealerMaintenance", params, handler);
					}catch (Exception e) {
						Log.d("MaintanQueryActivity", e.getMessage());
					}
				
			}		
		});

	}	
}
