/*
 * Fetches a list of entries for one dealer from the GetAdvertisingList SOAP operation and opens
 * AdvertisingPicUploadActivity for the one tapped. onCreate reads the dealer code from the launch
 * extras, shows a single reload row, then calls loadList. loadList shows wait dialog 0 and sends
 * the cached service token and dealer code asynchronously. Its callback replaces the list with one
 * label per parsed row plus a trailing refresh row. Tapping that row, or a retry from the result
 * handler, runs loadList again.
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
 * 自制物料照片提交活动列表
 */
public class AdvertisingListActivity extends BaseActivity {
	
	private CornerListView listView;
	/**
	 * Parsed rows of four fields each: id, number, name and content, as the notice built in the
	 * click handler labels them. List positions index into it directly.
	 */
	List<String[]> items;
	private HashMap params ;
	private String dealerCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_list);
        listView = (CornerListView) findViewById(R.id.cornerListView);
        Log.i("test", "globalvariable:" + (AppHelper.cachedString != null ? "***" : "null"));
        TextView title = (TextView)this.findViewById(R.id.tvtitle);
		Button returnBtn = (Button)this.findViewById(R.id.btnreturn);
		title.setText(getString(R.string.i18_seft_made_material_list));
		returnBtn.setText(getString(R.string.i18_back));
		returnBtn.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//获取经销商代码
		dealerCode=getIntent().getExtras().getString("dealercode");
		
		items=new ArrayList<String[]>();
		List<String> reloadItem1 = new ArrayList<String>();
		reloadItem1.add(getString(R.string.i18_reload));
		// Until a response arrives, the list holds a single reload row, and tapping any position
		// starts another load.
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
	 * 加载WEB Service客户端
	 */
	final void loadList() {

		// Dialog 0 is built by onCreateDialog and removed in the callback's onStart.
		showDialog(0);
		
		params = new HashMap();
		params.put("serviceToken", AppHelper.cachedString);
		params.put("dealerCode", dealerCode);
		Log.i("result", "serviceToken:" + (AppHelper.cachedString != null ? "***" : "null"));
		Log.i("result", "start");
		
		Handler getResultHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onRetry() {
				// A retry runs the whole load again: it shows the wait dialog and rebuilds params.
				AdvertisingListActivity.this.loadList();
			}

			@Override
			public void onResult(List result) {
				items.clear();
				// Index 0 of the result is skipped. Each later entry is split on commas with limit
				// -1, so trailing empty fields are kept: "A7,N01,Poster," gives
				// {"A7","N01","Poster",""}. Each entry needs at least four fields.
				for (int i = 1; i < result.size(); i++) {
					items.add(new String[] { result.get(i).toString().split(",", -1)[0],
							result.get(i).toString().split(",", -1)[1],
							result.get(i).toString().split(",", -1)[2],
							result.get(i).toString().split(",", -1)[3]});


				}
				final List<String> names = new ArrayList<String>();

				for (int i = 0; i < items.size(); i++) {
					// A label shows the second field with the third in brackets, so the row above
					// is shown as N01(Poster).
					names.add(items.get(i)[1] + "(" + items.get(i)[2] + ")");
				}

				Log.i("test", "size:" + names.size());
				// The refresh row is appended last, so with three items it sits at position 3, and
				// positions 0 to 2 line up with items.
				names.add(getString(R.string.i18_refresh));
				StringListAdapter stringListAdapter = new StringListAdapter(AdvertisingListActivity.this, names);
				listView.setAdapter(stringListAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
						if (position == names.size() -1)
						{
							loadList();
						}
						else
						{
							Intent intent = new Intent(AdvertisingListActivity.this, AdvertisingPicUploadActivity.class);
							Bundle bundle = new Bundle();
							// The upload screen reads "advertisingID" and shows "notice", a
							// three-line text built from fields 1 to 3.
							bundle.putString("advertisingID", items.get(position)[0]);
							String notice = getString(R.string.i18_number) + ":" + items.get(position)[1] + "\n";
							notice += getString(R.string.i18_name) + ":" + items.get(position)[2] + "\n";
							notice += getString(R.string.i18_content) + ":" + items.get(position)[3];
							bundle.putString("notice", notice );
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
		SoapClient.callSoapAsync(getApplicationContext(), getString(R.string.app_service_material), "GetAdvertisingList", params, getResultHandler);		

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
