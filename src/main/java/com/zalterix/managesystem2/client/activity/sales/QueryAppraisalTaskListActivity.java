/*
 * Lists the rows returned by the GetAppraisalTaskList SOAP operation and opens
 * QueryAppraisalTaskWebActivity for the row picked. onCreate sets up the header and a placeholder
 * list, and onResume calls loadTaskList, which sends the cached service token. The reply callback
 * parses rows into id and name pairs in taskList. The item listener it installs reads taskList to
 * turn a tapped position back into an id. A progress dialog with id 0 is shown before each request
 * and removed only through the callback's onStart.
 */
package com.zalterix.managesystem2.client.activity.sales;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.controls.CornerListView;
import com.zalterix.managesystem2.client.controls.StringListAdapter;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.util.SoapClient.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QueryAppraisalTaskListActivity extends BaseActivity {

	private CornerListView listView;
	/**
	 * Holds one String[]{id, name} per data row of the last reply, in list order. onResult writes
	 * it and the click listener reads ids from it.
	 */
	List taskList;
	private HashMap requestParams;

	/**
	 * Runs from onResume, onRetry and the refresh row. Every reply clears taskList first, so a
	 * reload never appends to old rows.
	 */
	void loadTaskList() {
		showDialog(0);
		// A new map is built on each call, so every request carries the token as it is cached at
		// that moment.
		requestParams = new HashMap();
		requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start" );
		Handler handler = SoapClient.createResultHandler(
				QueryAppraisalTaskListActivity.this, new ResultCallback() {

					@Override
					public void onRetry() {
						loadTaskList();
					}

					@Override
					public void onStart() {
						removeDialog(0);
					}

					@Override
					public void onResult(List serviceResult) {
						taskList.clear();
						
						
						// 跳过第一行，每行为 "id,名称"
						for (int i=1;i<serviceResult.size();i++){
							// Splitting with limit -1 keeps trailing empty fields: "12,Monthly
							// check" gives id "12" and name "Monthly check", and "12," still
							// yields an empty name rather than one field. Each row after the first
							// must hold a comma, because index 1 is read.
							taskList.add(new String[]{serviceResult.get(i).toString().split(",", -1)[0],serviceResult.get(i).toString().split(",", -1)[1]});
						}
						
						final ArrayList taskNameList= new ArrayList();
						for(int i=0;i<taskList.size();i++){
							taskNameList.add(((String[]) taskList.get(i))[1]);
						}	
						
						Log.i("test", "size:"+ taskNameList.size());
						
						// The refresh row goes after all names. With 2 tasks the list has 3 rows:
						// position 2 (size minus one) reloads, and positions 0 and 1 index
						// taskList directly.
						taskNameList.add(getString(R.string.i18_refresh));

						StringListAdapter adapter = new StringListAdapter(
								QueryAppraisalTaskListActivity.this, taskNameList);	 

						listView.setAdapter(adapter);
						// The listener is replaced on each reply, and it captures the taskNameList
						// behind the adapter just set, so the last-row test matches what is shown.
						listView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView parent, View v,
									int position, long id) {
								
								//如果点击的是最后一项，则重新加载列表，否则跳转至QueryAppraisalTaskWebActivity界面
								if(position == taskNameList.size()-1){
									loadTaskList();
								}else{
									Intent intent = new Intent(QueryAppraisalTaskListActivity.this,
											QueryAppraisalTaskWebActivity.class);
									
									Bundle bundle=new Bundle();
									// This key must match the one QueryAppraisalTaskWebActivity
									// reads from its extras.
									bundle.putString("appraisaltaskid", ((String[])taskList.get(position))[0]);		
									intent.putExtras(bundle);	
									startActivity(intent);
								}
									
								
							}
						});

					}
				},true);
		SoapClient.callSoapAsync(getApplicationContext(),
				getString(R.string.app_service_planning), "GetAppraisalTaskList",
				requestParams, handler);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.common_list);
		
		listView = (CornerListView) findViewById(R.id.cornerListView);
		
		//*******头****************************************************************
		TextView tvtitle = (TextView) findViewById(R.id.tvtitle);
		Button btnreturn = (Button) findViewById(R.id.btnreturn);
		tvtitle.setText(getString(R.string.i18_appraisal_query));
		
		
		btnreturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		
		// Must exist before onResume calls loadTaskList, whose reply clears it.
		taskList=new ArrayList();
		
		// Placeholder list until the first reply replaces the adapter. It holds only the reload
		// row, so any tap requests the list again.
		final ArrayList taskNameList= new ArrayList();
		taskNameList.add(getString(R.string.i18_reload));
		
			
		
		final StringListAdapter adapter = new StringListAdapter(this, taskNameList);
		 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				
				
						loadTaskList();
					
			}
		});
		
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = AppHelper.createDefaultProgressDialog(this);
	    // Cancelable, so the user can dismiss the progress dialog with back before a reply
	    // arrives.
	    dialog.setCancelable(true);
	     return dialog;
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the activity returns to the front, such as
		// after the web screen is closed.
		loadTaskList();
	}

}
