/*
 * Fetches count-check orders from the GetCountCheckList SOAP operation and opens
 * CountCheckWebActivity for the one tapped, passing its order and dealer ids. onCreate shows a
 * single reload row and calls loadList. loadList empties items, shows wait dialog 0 and sends the
 * cached service token asynchronously. The callback fills items and lists the first field of each
 * row plus a trailing refresh row. Tapping that row, or a retry from the result handler, runs
 * loadList again.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 盘点单列表
 */
public class CountCheckListActivity extends BaseActivity {

	private CornerListView listView;
	/**
	 * Parsed rows of three fields: a label, a check order id and a dealer id, in the order the
	 * click handler reads them.
	 */
	List<String[]> items;
	private HashMap params ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list);
        listView = (CornerListView) findViewById(R.id.cornerListView);
        Log.i("test", "globalvariable:" + (AppHelper.cachedString != null ? "***" : "null"));
        TextView title = (TextView)this.findViewById(R.id.tvtitle);
		Button returnBtn = (Button)this.findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_asset_count_check));
		returnBtn.setText(getString(R.string.i18_back));
		returnBtn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		items=new ArrayList<String[]>();
		List<String> reloadItem1 = new ArrayList<String>();
		reloadItem1.add(getString(R.string.i18_reload));
		StringListAdapter reloadListAdapter = new StringListAdapter(this, reloadItem1);
		listView.setAdapter(reloadListAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				loadList();
			}
		});
		loadList();
	}

	/*
	 * 加载WEB 请求
	 */
	final void loadList() {
		
		// items is emptied before the request is sent, so until the response arrives it no longer
		// matches the labels on screen.
		items.clear();
		showDialog(0);
		
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "serviceToken:" + (AppHelper.cachedString != null ? "***" : "null"));
		Log.i("result", "start");
		
		Handler getResultHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onRetry() {
				CountCheckListActivity.this.loadList();
			}

			@Override
			public void onResult(List result) {
				// Index 0 is skipped, and each later entry is split on commas with empty fields
				// kept. Each entry needs at least three fields, so "C01,77,D5" becomes
				// {"C01","77","D5"}.
				for (int i = 1; i < result.size(); i++) {
					items.add(new String[] { result.get(i).toString().split(",", -1)[0],
							result.get(i).toString().split(",", -1)[1],
							result.get(i).toString().split(",", -1)[2],
						});
				}
				final List<String> names = new ArrayList<String>();
				// A snapshot of the rows taken now. The click listener reads it instead of items,
				// so a reload that clears items cannot shift or empty the rows behind the labels
				// still shown.
				final List<String[]> rows = new ArrayList<String[]>(items);

				for (int i = 0; i < items.size(); i++) {
					// Only the first field is shown as the label.
					names.add(items.get(i)[0]);
				}

				Log.i("test", "size:" + names.size());
				names.add(getString(R.string.i18_refresh));
				StringListAdapter stringListAdapter = new StringListAdapter(CountCheckListActivity.this, names);
				listView.setAdapter(stringListAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
						// The last position is the appended refresh row; any other position picks
						// the same index in rows.
						if (position == names.size() -1)
						{
							loadList();
						}
						else
						{
							Intent intent = new Intent(CountCheckListActivity.this, CountCheckWebActivity.class);
							Bundle bundle = new Bundle();
							// The second and third fields go to CountCheckWebActivity as the check
							// order id and the dealer id.
							bundle.putString("checkorderid", rows.get(position)[1]);
							bundle.putString("dealerid", rows.get(position)[2]);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}

			@Override
			public void onStart() {
				removeDialog(0);
			}
			
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), "GetCountCheckList", params, getResultHandler);		

	}
	
	/*
	 * 创建异步处理的进度条对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog waitingDialog = AppHelper.createDefaultProgressDialog(this);
		waitingDialog.setCancelable(true);
		return waitingDialog;
	}
	

}
