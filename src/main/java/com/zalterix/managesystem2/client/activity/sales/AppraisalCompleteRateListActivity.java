/*
 * Lists appraisal items fetched from "GetAppraisalItemListForCompleteRate" and opens
 * AppraisalCompleteRateActivity for the tapped item, passing its id as "appraisalid". onCreate
 * only shows a one-row placeholder whose tap reloads. onResume calls loadList, so the list is
 * fetched on first display and again on every return to this screen. After each load, a refresh
 * entry is appended as the last row, and tapping it reloads.
 */
package com.zalterix.managesystem2.client.activity.sales;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppraisalCompleteRateListActivity extends BaseActivity {
	private HashMap requestParams;

	private CornerListView listView;
	 /**
	  * Holds {id, name} per appraisal item; its positions match the list rows that come before the
	  * trailing refresh entry.
	  */
	 List rows;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list);
		listView = (CornerListView) findViewById(R.id.cornerListView);
		// 设置抬头
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_appraisal_complete_rate));
		btnreturn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				AppraisalCompleteRateListActivity.this.finish();
			}

		});
		// Placeholder until the first load: a single reload entry, and any tap triggers loadList.
		rows = new ArrayList();
		ArrayList itemNames = new ArrayList();
		itemNames.add(getString(R.string.i18_reload));
		StringListAdapter adapter = new StringListAdapter(
				AppraisalCompleteRateListActivity.this, itemNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView l, View view, int position,
					long id) {
				loadList();
			}
		});
		

	}

	final void loadList() {
		this.showDialog(0);
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
		Handler success = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
					public void onRetry() {
						loadList();
					}

					public void onResult(List resultList) {
						// Cleared and refilled on every load so repeated loads do not duplicate
						// rows.
						rows.clear();
						for (int i = 1; i < resultList.size(); i++) {
							// Only the first two fields are kept, e.g. "A12,Q3 targets" becomes
							// {"A12", "Q3 targets"}.
							rows.add(new String[]{
										 ((String) resultList.get(i)).toString().split(",", -1)[0],
										 ((String) resultList.get(i)).toString().split(",", -1)[1]
										 });
						}

						ArrayList itemNames = new ArrayList();
						for (int i = 0; i < rows.size(); i++) {
							itemNames.add(((String[])rows.get(i))[1]);
						}
						Log.i("test", "size:" + itemNames.size());
						// Refresh is always the last row, so three items give four rows and
						// position 3 reloads.
						itemNames.add(AppraisalCompleteRateListActivity.this.getString(R.string.i18_refresh));
						StringListAdapter adapter = new StringListAdapter(
								AppraisalCompleteRateListActivity.this, itemNames);
						listView.setAdapter(adapter);
						final List tmpnames = itemNames;
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								//如果点击的是最后一行
								if(arg2==tmpnames.size()-1){
									loadList();
									return;
								}
								// Any other position indexes rows directly because the refresh
								// entry sits after all of them.
								Intent intent = new Intent(
										AppraisalCompleteRateListActivity.this,
										AppraisalCompleteRateActivity.class);
								Bundle data = new Bundle();
								String[] selectedRow = ((String[])rows.get(arg2));
								// The key must match what AppraisalCompleteRateActivity reads from
								// its extras.
								data.putString("appraisalid", selectedRow[0]);
								intent.putExtras(data);
								startActivity(intent);
							}});

					}

					@Override
					public void onStart() {
						AppraisalCompleteRateListActivity.this.removeDialog(0);
					}

				}

				, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_planning),
				"GetAppraisalItemListForCompleteRate", requestParams, success);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = AppHelper.createDefaultProgressDialog(this);
		// This dialog is made cancelable, so the user can dismiss it while a load is running.
		dialog.setCancelable(true);
		return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so this performs the first load and refreshes on every return
		// from the detail screen.
		loadList();
	}
}
